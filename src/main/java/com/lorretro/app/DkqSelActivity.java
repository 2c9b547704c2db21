/*
 * Lets the user pick at most one investment voucher for a bid and then submits the investment.
 * onCreate reads the title, money, bid id, status_url, hbId and a serialized voucher list from the
 * launching Intent. The list rows and the "no voucher" row keep dkqId, isnodkq, the check image
 * and the adapter's selected position in step. The invest button opens a confirmation window whose
 * second button calls invest(), which posts the JSON from getparamMsg1 through business() and
 * turns the reply into handler message 1 or -1. On success the handler shows a result window that
 * either checks the bid status through bidStatus() or opens the creditor list, and leaving with
 * back broadcasts investSuc.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorretro.app.adapter.DkqSelAdapter;
import com.lorretro.app.bean.Dkq;
import com.lorretro.app.bean.General;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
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
 * 
 * description 投资券选择界面
 */
public class DkqSelActivity extends BaseActivity implements View.OnClickListener {

	private ImageView left;
	private TextView right, center;
	private Button invest_BT;
	private TextView nodata_TV;
	private ListView listView;
	private ArrayList<Dkq.DkqBean> list;
	private DkqSelAdapter adapter;
	private String title;
	private String money;
	private String hbId;
	private String id;
	private String status_url;
	/**
	 * True means no voucher is chosen; it starts true with dkqId "" so invest sends an empty dkId
	 * unless the user picks a row.
	 */
	private boolean isnodkq = true;
	private String dkqId = "";
	private LoadingWindow loadingWindow;
	private LinearLayout isnodqk_LL;
	private CommonPopWindow investWindow;
	private InvestSucPopWindow investSucWindow;
	/**
	 * Set only by handler case 1, then carried to DetailActivity and to the back broadcast under
	 * the key "invsertsuc".
	 */
	private boolean investSuc = false;

	private ImageView isnodkq_IMG;
	private LinearLayout status_bar;

	/**
	 * 生命周期
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dkqsel);

		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		// iskitkat is inherited from BaseActivity; the status bar spacer is shown only when it is
		// true.
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}

		SXApplication.getInstance().addActivity(this);

		// 初始化组建
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("投资");

		// 注册监听
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		// The loading window is anchored on the back button, as are the confirmation and success
		// windows below.
		loadingWindow = new LoadingWindow(this, left);

		invest_BT = (Button) findViewById(R.id.invest_BT);
		invest_BT.setOnClickListener(this);

		nodata_TV = (TextView) findViewById(R.id.nodata_TV);

		listView = (ListView) findViewById(R.id.all_LV);
		// 从上个页面获取信息
		// 标题
		title = getIntent().getStringExtra("title");
		// 投资金额
		money = getIntent().getStringExtra("money");
		// 标id
		id = getIntent().getStringExtra("id");
		status_url = getIntent().getStringExtra("status_url");
		// 红包id，有可能为""
		hbId = getIntent().getStringExtra("hbId") == null ? ""
				: getIntent().getStringExtra("hbId");

		// 取出传过来的投资券对象的集合
		list = (ArrayList<Dkq.DkqBean>) getIntent().getExtras().getSerializable(
				"dkqlist");
		// 初始化自定义的adapter并给listview设置
		adapter = new DkqSelAdapter(this, list);
		listView.setAdapter(adapter);
		// 去掉listview的分割线
		listView.setDivider(null);
		// 给listview加点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the highlighted row clears the choice, and tapping any other row selects
				// it. Example: with row 1 selected, tapping 1 sets the position to -1 and dkqId to
				// "", while tapping 2 stores list.get(2).id.
				if (adapter.getSelpostion() == position) {
					dkqId = "";
					isnodkq = true;
					// isnodkq_IMG is assigned only further down in onCreate; this works because
					// item clicks can only arrive after onCreate returns.
					isnodkq_IMG.setImageResource(R.drawable.selecton);
					adapter.setSelpostion(-1);
					adapter.notifyDataSetChanged();
					listView.postInvalidate();
				} else {
					dkqId = list.get(position).id;
					isnodkq = false;
					isnodkq_IMG.setImageResource(R.drawable.selectoff);
					adapter.setSelpostion(position);
					adapter.notifyDataSetChanged();
					listView.postInvalidate();
				}
			}
		});

		isnodqk_LL = (LinearLayout) findViewById(R.id.isnodqk_LL);

		isnodkq_IMG = (ImageView) findViewById(R.id.isnodkq_IMG);

		isnodqk_LL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning "no voucher" off selects the voucher at position 0, keeping dkqId and the
				// list highlight in step. With no voucher in the list it stays on.
				isnodkq = !isnodkq || list.isEmpty();
				if (isnodkq) {
					dkqId = "";
					isnodkq_IMG.setImageResource(R.drawable.selecton);
					// The adapter is refreshed only when a row is actually highlighted, so
					// toggling with nothing selected causes no redraw.
					if (adapter.getSelpostion() != -1) {
						adapter.setSelpostion(-1);
						adapter.notifyDataSetChanged();
						listView.postInvalidate();
					}
				} else {
					// 取消"不使用投资券"时自动选中第一张投资券
					dkqId = list.get(0).id;
					isnodkq_IMG.setImageResource(R.drawable.selectoff);
					adapter.setSelpostion(0);
					adapter.notifyDataSetChanged();
					listView.postInvalidate();
				}
			}
		});

		// 创建投资的二次确认框
		investWindow = new CommonPopWindow(this, left, false);
		investWindow.setBtn1(1);
		// The first button only closes the window. The second closes it, shows the loading window
		// and then calls invest.
		investWindow.setSureClickLinstener1(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				investWindow.dismiss();
			}
		});
		investWindow.setSureClickLinstener2(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				investWindow.dismiss();
				loadingWindow.show();
				invest();
			}
		});

	}

	/**
	 * 
	 * description 投资
	 */
	private void invest() {
		business(true, new ApiRequest() {

			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				General general = new General();
				GsonRequest req = new GsonRequest(Request.Method.POST,
						ConstantValue.APP_URI + "/financing/invest.action",
						new Response.Listener<GsonCall>() {

							@Override
							public void onResponse(GsonCall response) {
								// A reply arriving after the handler is cleared is dropped. sc
								// "200" becomes message 1 and any other code becomes message -1,
								// both carrying the General. Network errors skip the handler and
								// go to getErrMsg.
								if (handler != null) {
									General result = (General) response;
									if (result.sc.equals("200")) {
										Message message = handler
												.obtainMessage(1);
										message.obj = result;
										handler.sendMessage(message);
									} else {
										Message message = handler
												.obtainMessage(-1);
										message.obj = result;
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
				return req;
			}
		}, getparamMsg1(money, hbId, dkqId, id, Login.getLoginUser(this)
				.getUserId(), Login.getLoginUser(this).getToken()));
	}

	/**
	 * 
	 * description 获得参数
	 */
	private String getparamMsg1(String money, String hbId, String dkqId,
			String id, String userId, String token) {
		// The voucher id is sent under the key "dkId". Example: with no voucher chosen the JSON
		// holds "dkId":"". If a put throws, the method returns "".
		String param = "";
		try {
			JSONObject quest = new JSONObject();
			quest.put("money", String.valueOf(money));
			quest.put("hbId", String.valueOf(hbId));
			quest.put("dkId", String.valueOf(dkqId));
			quest.put("id", String.valueOf(id));
			quest.put("userId", String.valueOf(userId));
			quest.put("token", String.valueOf(token));
			param = quest.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;
	}

	@Override
	void initHandler() {

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					// Both failure paths first reset isPulling and hide the loading window. Code
					// "1" opens LoginActivity with type "0", and any other code shows the server
					// text mes as a toast.
					General g = (General) msg.obj;
					if (g.sc.equals("1")) {
						Intent loginintent = new Intent(DkqSelActivity.this,
								LoginActivity.class);
						loginintent.putExtra("type", "0");
						startActivityWithAnim(loginintent);
					} else {
						MsgUtil.showToast(DkqSelActivity.this, g.mes);
					}
					break;
				case 1:
					isPulling = false;
					loadingWindow.dismiss();
					// 投资成功
					investSuc = true;

					// The success text repeats the bid title and the amount. Its first button
					// checks the bid status via bidStatus, and its second opens
					// MainCreditorListActivity with back_type "0".
					investSucWindow = new InvestSucPopWindow(
							DkqSelActivity.this, left, false, "恭喜您已成功投资("
									+ title + "),投资金额为￥" + money + "元");
					investSucWindow
							.setSureClickLinstener1(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									investSucWindow.dismiss();
									loadingWindow.show();
									bidStatus();
								}
							});
					investSucWindow
							.setSureClickLinstener2(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									investSucWindow.dismiss();
									Intent intent = new Intent(
											DkqSelActivity.this,
											MainCreditorListActivity.class);
									intent.putExtra("back_type", "0");
									startActivityWithAnim(intent);
								}
							});
					investSucWindow.show();
					break;
				}
			}
		};

	}

	/**
	 * 
	 * description 判断标的状态
	 */
	private void bidStatus() {
		// Fetches status_url with a GET and compares the whole response text with "立即投资". An exact
		// match opens InvestActivity. Any other text opens DetailActivity with investSuc.
		isPulling = true;
		// A StringRequest built from only a URL and listeners uses GET. It shares GsonRequest's
		// retry policy and is queued through SXApplication.
		StringRequest stringRequest = new StringRequest(status_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						isPulling = false;
						loadingWindow.dismiss();
						if (!response.equals("立即投资")) {
							Intent intent = new Intent(DkqSelActivity.this,
									DetailActivity.class);
							// Uses the same "invsertsuc" key as the back broadcast.
							intent.putExtra("invsertsuc", investSuc);
							startActivity(intent);
						} else {
							Intent intent = new Intent(DkqSelActivity.this,
									InvestActivity.class);
							startActivity(intent);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						isPulling = false;
						getErrMsg(error);
					}
				});

		stringRequest.setRetryPolicy(GsonRequest.getDefaultRetryPolicy());
		SXApplication.getInstance().addToRequestQueue(stringRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("DkqSelActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("DkqSelActivity"); // 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// The broadcast with action "investActivity" goes out before super.onBackPressed, so a
		// receiver for that action learns whether this screen completed an investment.
		Intent intent = new Intent("investActivity");
		intent.putExtra("invsertsuc", investSuc);
		sendBroadcast(intent);
		super.onBackPressed();
	}

	/**
	 * 
	 * description 按钮监听
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Only invest_BT registers this activity as its listener, so every click here opens the
		// confirmation.
		show();
	}

	/**
	 * 
	 * description 显示确认窗口
	 */
	public void show() {
		// The prompt is rebuilt on every show from title and money, both taken from the launching
		// Intent.
		investWindow.setText("您是否确认投资(" + title + "),投资金额为￥" + money + "元");
		investWindow.show();
	}

}
