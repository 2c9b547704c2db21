/*
 * Lets the user pick one entry from a list passed in by the launching screen, or pick none, and
 * then place an investment of a passed-in amount on a passed-in item. The invest button does one
 * of two things. If a non-empty dkqlist was passed, it forwards everything, including the chosen
 * entry id, to a second selection screen; otherwise it opens a confirmation popup whose second
 * button posts the investment. The network callback turns the server code into a handler message,
 * and the handler shows a success popup, opens the login screen or shows a toast. From the success
 * popup, a follow-up request to status_url decides which screen opens next.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorretro.app.adapter.HbSelAdapter;
import com.lorretro.app.bean.Dkq;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.Hb;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.Test;
import com.lorretro.app.widget.CommonPopWindow;
import com.lorretro.app.widget.InvestSucPopWindow;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the launching intent to carry title, money, id and status_url strings plus serializable
 * hblist and dkqlist extras. getExtras() is dereferenced directly, so an intent with no extras
 * fails in onCreate.
 */
public class HbSelActivity extends BaseActivity implements OnClickListener {
	private ArrayList<Hb.HbBean> hblist;
	private ArrayList<Dkq.DkqBean> dkqlist;
	private ListView listView;
	private HbSelAdapter adapter;
	private LinearLayout status_bar, isnohb_LL;
	private ImageView isnohb_IMG;
	/**
	 * True while the "no entry" toggle is on. Both click listeners keep it in step with hbId and
	 * the adapter's selected position.
	 */
	private boolean isnohb = true;
	/**
	 * Id of the chosen hblist entry, sent as hbId in the invest request and forwarded to
	 * DkqSelActivity; the empty string means no entry is chosen.
	 */
	private String hbId = "";
	private TextView center;
	private ImageView left;
	private TextView right;
	private CommonPopWindow investWindow;
	private InvestSucPopWindow investSucWindow;
	private Button invest_BT;
	private String id, money, status_url, title;
	private LoadingWindow loadingWindow;
	/**
	 * Set only after a successful invest response, then reported to DetailActivity and in the
	 * broadcast sent on back press.
	 */
	private boolean investSuc = false;
	private TextView nodata_TV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hbsel);
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		// iskitkat comes from BaseActivity; the status bar spacer is shown only when it is true.
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(HbSelActivity.this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("投资");
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingWindow = new LoadingWindow(HbSelActivity.this, left);
		invest_BT = (Button) findViewById(R.id.invest_BT);
		invest_BT.setOnClickListener(this);
		nodata_TV = (TextView) findViewById(R.id.nodata_TV);
		listView = (ListView) findViewById(R.id.all_LV);
		title = getIntent().getStringExtra("title");
		money = getIntent().getStringExtra("money");
		id = getIntent().getStringExtra("id");
		status_url = getIntent().getStringExtra("status_url");
		hblist = (ArrayList<Hb.HbBean>) getIntent().getExtras().getSerializable(
				"hblist");
		dkqlist = (ArrayList<Dkq.DkqBean>) getIntent().getExtras().getSerializable(
				"dkqlist");
		// The adapter renders from the same list object that the click listeners index by
		// position, so a row position equals its hblist index.
		adapter = new HbSelAdapter(this, hblist);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the already selected row clears the choice and turns the toggle back on.
				// Tapping any other row selects it: e.g. tapping row 2 while row 0 is selected
				// sets hbId to hblist.get(2).id and the selected position to 2.
				if (adapter.getSelpostion() == position) {
					hbId = "";
					isnohb = true;
					// isnohb_IMG is assigned further down in onCreate, which finishes before any
					// row can be tapped.
					isnohb_IMG.setImageResource(R.drawable.selecton);
					adapter.setSelpostion(-1);
					adapter.notifyDataSetChanged();
					listView.postInvalidate();
				} else {
					hbId = hblist.get(position).id;
					isnohb = false;
					isnohb_IMG.setImageResource(R.drawable.selectoff);
					adapter.setSelpostion(position);
					adapter.notifyDataSetChanged();
					listView.postInvalidate();
				}
			}
		});
		isnohb_LL = (LinearLayout) findViewById(R.id.isnohb_LL);
		isnohb_IMG = (ImageView) findViewById(R.id.isnohb_IMG);
		isnohb_LL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle image is selecton while no entry is chosen and selectoff once one is.
				// With no entry in the list the toggle stays on.
				isnohb = !isnohb || hblist == null || hblist.isEmpty();
				if (isnohb) {
					hbId = "";
					isnohb_IMG.setImageResource(R.drawable.selecton);
					if (adapter.getSelpostion() != -1) {
						adapter.setSelpostion(-1);
						adapter.notifyDataSetChanged();
						listView.postInvalidate();
					}
				} else {
					// Turning the toggle off picks the first entry as the default.
					if (hblist != null && hblist.size() >= 1) {
						hbId = hblist.get(0).id;
					}
					isnohb_IMG.setImageResource(R.drawable.selectoff);
					// This branch is reached only with a non-empty list, since the expression
					// above forces the toggle on otherwise, so position 0 always exists here.
					adapter.setSelpostion(0);
					adapter.notifyDataSetChanged();
					listView.postInvalidate();
				}
			}
		});
		// Confirmation popup: button 1 only closes it, while button 2 closes it, shows the loading
		// window and posts the investment.
		investWindow = new CommonPopWindow(HbSelActivity.this, left, false);
		investWindow.setBtn1(1);
		investWindow.setSureClickLinstener1(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				investWindow.dismiss();
			}
		});
		investWindow.setSureClickLinstener2(new OnClickListener() {

			@Override
			public void onClick(View v) {
				investWindow.dismiss();
				loadingWindow.show();
				invest();
			}
		});
	}

	/**
	 * Posts the investment through BaseActivity.business with a JSON body from getparamMsg1; the
	 * user id and token come from the stored login user. The success listener does not touch
	 * views; it hands the parsed General to handler so the UI work happens in handleMessage.
	 */
	private void invest() {
		business(true, new ApiRequest() {
			@Override
			public GsonRequest Sendrequest(final HashMap<String, String> params) {
				General general = new General();
				GsonRequest gsonRequest = new GsonRequest(
						Method.POST, ConstantValue.APP_URI
								+ "/financing/invest.action",
						new Response.Listener<GsonCall>() {
							@Override
							public void onResponse(GsonCall response) {
								// handler is created by initHandler, and the reply is skipped if
								// none exists.
								if (handler != null) {
									General g = (General) response;
									// Only the code "200" counts as success (message 1). Every
									// other code, including the "1" the handler treats as needing
									// login, goes out as message -1 with the General attached.
									if (g.sc.equals("200")) {
										Message message = handler
												.obtainMessage(1);
										message.obj = g;
										handler.sendMessage(message);
									} else {
										Message message = handler
												.obtainMessage(-1);
										message.obj = g;
										handler.sendMessage(message);
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								getErrMsg(error);
							}
						}, general, params);
				return gsonRequest;
			}
		}, getparamMsg1(money, hbId, id, Login.getLoginUser(this).getUserId(),
				Login.getLoginUser(this).getToken()));

	}

	/**
	 * Serializes the five values as string fields of one JSON object. String.valueOf turns a null
	 * argument into the text "null", so a missing money extra is sent as "null" rather than left
	 * out. If building fails, the method returns an empty string.
	 */
	private String getparamMsg1(String money, String hbId, String id,
			String userid, String token) {
		String result = "";
		try {
			JSONObject request = new JSONObject();
			request.put("money", String.valueOf(money));
			request.put("hbId", String.valueOf(hbId));
			request.put("id", String.valueOf(id));
			request.put("userId", String.valueOf(userid));
			request.put("token", String.valueOf(token));
			result = request.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// isPulling, a BaseActivity flag, is cleared on both outcomes together with
					// closing the loading window.
					isPulling = false;
					loadingWindow.dismiss();
					investSuc = true;
					investSucWindow = new InvestSucPopWindow(HbSelActivity.this,
							left, false,
							"恭喜您已成功投资(" + title + "),投资金额为￥" + money + "元");
					// Button 1 of the success popup checks the item's status before moving on;
					// button 2 goes straight to MainCreditorListActivity with back_type "0".
					investSucWindow.setSureClickLinstener1(new OnClickListener() {

						@Override
						public void onClick(View v) {
							investSucWindow.dismiss();
							loadingWindow.show();
							bidStatus();
						}
					});
					investSucWindow.setSureClickLinstener2(new OnClickListener() {

						@Override
						public void onClick(View v) {
							investSucWindow.dismiss();
							Intent intent = new Intent(HbSelActivity.this,
									MainCreditorListActivity.class);
							intent.putExtra("back_type", "0");
							startActivityWithAnim(intent);
						}
					});
					investSucWindow.show();
					break;
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// Code "1" sends the user to LoginActivity with type "0"; any other failure
					// shows the server's mes text as a toast.
					if (g.sc.equals("1")) {
						Intent intent = new Intent(HbSelActivity.this,
								LoginActivity.class);
						intent.putExtra("type", "0");
						startActivityWithAnim(intent);
					} else {
						MsgUtil.showToast(HbSelActivity.this, g.mes);
					}
					break;
				}
			}
		};
	}

	/**
	 * Fetches status_url as plain text with Volley's default GET and picks the next screen from
	 * it. The exact literal below opens InvestActivity; any other text opens DetailActivity with
	 * the investSuc flag. isPulling is set while the request runs and cleared in both callbacks.
	 */
	private void bidStatus() {
		isPulling = true;
		StringRequest stringRequest = new StringRequest(status_url,
				new Listener<String>() {

					@Override
					public void onResponse(String status) {
						isPulling = false;
						loadingWindow.dismiss();
						if (status.equals("立即投资")) {
							Intent i = new Intent(HbSelActivity.this,
									InvestActivity.class);
							startActivity(i);
						} else {
							Intent i = new Intent(HbSelActivity.this,
									DetailActivity.class);
							i.putExtra("invsertsuc", investSuc);
							startActivity(i);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						isPulling = false;
						getErrMsg(error);
					}
				});
		// Reuses the retry policy GsonRequest provides, so this plain string request retries the
		// same way as the JSON requests.
		stringRequest.setRetryPolicy(GsonRequest.getDefaultRetryPolicy());
		SXApplication.getInstance().addToRequestQueue(stringRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// JPush and Umeng tracking are paired: start and resume here, end and pause in onPause,
		// with the same page name.
		MobclickAgent.onPageStart("HbSelActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("HbSelActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Sends a broadcast with action "investActivity" carrying investSuc before the screen
		// closes. The top-left back icon goes through this same path.
		Intent i = new Intent("investActivity");
		i.putExtra("invsertsuc", investSuc);
		sendBroadcast(i);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// With a non-empty dkqlist the investment is not placed here: all inputs plus the current
		// hbId go to DkqSelActivity. With a null or empty dkqlist the confirmation popup opens
		// instead.
		if (dkqlist != null && dkqlist.size() > 0) {
			Intent i = new Intent(HbSelActivity.this, DkqSelActivity.class);
			i.putExtra("dkqlist", dkqlist);
			i.putExtra("id", id);
			Test.showLog("hbId=====" + hbId);
			i.putExtra("hbId", hbId);
			i.putExtra("title", title);
			i.putExtra("money", money);
			i.putExtra("status_url", status_url);
			startActivityWithAnim(i);
		} else {
			show();
		}
	}

	/**
	 * Fills the confirmation popup with the item title and amount and shows it; confirming it is
	 * what triggers invest().
	 */
	public void show() {
		investWindow.setText("您是否确认投资(" + title + "),投资金额为￥" + money
				+ "元");
		investWindow.show();
	}
}
