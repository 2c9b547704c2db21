/*
 * Shows the details of one creditor-assignment listing, identified by the "zqApplyId" intent
 * extra, and lets a logged-in user buy it. onCreate binds the views and calls investDetails, which
 * posts the listing id, user id and token through business. Its response listener turns the reply
 * into a handler message: 0 when sc is "200", otherwise -1. The handler from initHandler fills the
 * views on 0. The buy button works only once investDetail is set; it opens a confirmation popup
 * whose confirm button calls invest, and that request reports back as message 1 or -1. Handler
 * cases -1, 0 and 1 each clear isPulling and dismiss loadingWindow.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.TransInvestDetails;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.widget.CommonPopWindow;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标的详情
 */
public class TransInvestActivity extends BaseActivity implements
		OnClickListener {
	private Button invest_BT;
	// 返回
	private ImageView left;
	private TextView right;
	private TextView center;
	private TextView title_TV,creditNumber_TV,holdPrice_TV,dsbx_TV,price_TV,issueNum_TV,repaymentWay_TV,balance_TV;
	/**
	 * Read from the intent and sent in both the detail request and the purchase request.
	 */
	private String zqApplyId;
	/**
	 * Taken from the intent, not from the server reply; it is shown in title_TV and in the
	 * purchase confirmation text.
	 */
	private String title;
	// 加载中
	private LoadingWindow loadingWindow;
	// 自定义对话框
	private CommonPopWindow investWindow;
	//状态栏占位
	private LinearLayout status_bar;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transinves);
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		// The status bar placeholder keeps its layout visibility unless iskitkat is true.
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}

		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("标的详情");
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Created before investDetails runs, so the not-logged-in branch there can already dismiss
		// it.
		loadingWindow = new LoadingWindow(this, left);
		right.setTextSize(17);
		right.setOnClickListener(this);

		zqApplyId = getIntent().getStringExtra("zqApplyId");
		title = getIntent().getStringExtra("title");

		invest_BT = (Button) findViewById(R.id.invest_BT);
		invest_BT.setOnClickListener(this);
		
		title_TV=(TextView)findViewById(R.id.title_TV);
		creditNumber_TV=(TextView)findViewById(R.id.creditNumber_TV);
		
		holdPrice_TV=(TextView)findViewById(R.id.holdPrice_TV);
		
		dsbx_TV=(TextView)findViewById(R.id.dsbx_TV);
		price_TV=(TextView)findViewById(R.id.price_TV);
		
		issueNum_TV=(TextView)findViewById(R.id.issueNum_TV);
		repaymentWay_TV=(TextView)findViewById(R.id.repaymentWay_TV);
		
		balance_TV=(TextView)findViewById(R.id.balance_TV);

		// First load of the listing; a later reload happens only through onResume when
		// SXApplication.isResume is set.
		investDetails();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}
	
	/**
	 * Builds the JSON body, e.g. {"zqApplyId":"12","userId":"7","token":"abc"}. Because each value
	 * goes through String.valueOf, a null becomes the text "null" rather than a missing key. If a
	 * JSONException occurs, the method returns "".
	 */
	private String getparamMsg(String zqApplyId,String userId,String token) {
		String param="";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("zqApplyId", String.valueOf(zqApplyId));
			jsonObject.put("userId", String.valueOf(userId));
			jsonObject.put("token", String.valueOf(token));
			param = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;
	}

	/**
	 * Without a login it clears isPulling, so onWindowFocusChanged will not show the loader, and
	 * sends the user to LoginActivity with type "0".
	 */
	private void investDetails() {
					if(!Login.isLogin(this))
					{
						isPulling = false;
						Intent i = new Intent(this, LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
						loadingWindow.dismiss();
						return;
					}

			// business receives an ApiRequest that builds the POST from paramsPost, together with
			// the JSON string that getparamMsg produces.
			business(true, new ApiRequest() {

				@Override
				public GsonRequest Sendrequest(HashMap<String, String> paramsPost) {
					// This instance is handed to GsonRequest, and the parsed reply is later cast
					// to TransInvestDetails.
					TransInvestDetails transInvestDetails = new TransInvestDetails();
					GsonRequest load = new GsonRequest(Request.Method.POST,
							ConstantValue.APP_URI
									+ "/financing/creditorAssignmentInvestDetail.action",
							new Listener<GsonCall>() {

								@Override
								public void onResponse(GsonCall response) {
									if (handler != null) {
										TransInvestDetails result = (TransInvestDetails) response;
										// Success sends the whole result as message 0. Failure
										// sends only result.general as message -1, so case -1 can
										// always cast msg.obj to General.
										if (result.general.sc.equals("200")) {
											Message message = handler
													.obtainMessage(0);
											message.obj = result;
											handler.sendMessage(message);
										} else {
											Message message = handler
													.obtainMessage(-1);
											message.obj = result.general;
											handler.sendMessage(message);
										}
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Network errors go to getErrMsg; no handler message is sent
									// from here.
									getErrMsg(error);
								}
							}, transInvestDetails, paramsPost);
					return load;
				}
			}, getparamMsg(zqApplyId,Login.getLoginUser(this).getUserId(),Login.getLoginUser(this).getToken()));

		}

	/**
	 * Stays null until handler case 0 stores the reply; onClick ignores the buy button while it is
	 * null.
	 */
	TransInvestDetails investDetail;

	/**
	 * Same request pattern as investDetails, but the reply is a plain General. A reply with sc
	 * "200" becomes message 1.
	 */
	private void invest() {
		business(true, new ApiRequest() {

			@Override
			public GsonRequest Sendrequest(HashMap<String, String> paramsPost) {
				General general = new General();
				GsonRequest load = new GsonRequest(Request.Method.POST,
						ConstantValue.APP_URI
								+ "/financing/creditorAssignmentInvest.action",
						new Listener<GsonCall>() {

							@Override
							public void onResponse(GsonCall response) {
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
										// The whole General is sent here, which matches the cast
										// in handler case -1.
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
						}, general, paramsPost);
				return load;
			}
		}, getparamMsg1(zqApplyId,Login.getLoginUser(this).getUserId(),Login.getLoginUser(this).getToken()));
	}
	
	/**
	 * Builds exactly the same JSON body as getparamMsg; the purchase request uses it.
	 */
	private String getparamMsg1(String zqApplyId,String userId,String token) {
		String param="";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("zqApplyId", String.valueOf(zqApplyId));
			jsonObject.put("userId", String.valueOf(userId));
			jsonObject.put("token", String.valueOf(token));
			param = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;
	}

	/**
	 * Ensures the loader is shown at most once, on the first focus gain.
	 */
	boolean isFirst = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The loader is shown only if a request is still marked as pending when the window first
		// gains focus.
		if (hasFocus && isFirst) {
			if (isPulling) {
				isFirst = false;
				loadingWindow.show();
			}
		}
	}

	@Override
	void initHandler() {
		// One handler serves both requests: -1 handles failure, 0 handles loaded details and 1
		// handles a completed purchase.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// An sc of "1" sends the user to the login screen; any other failure code
					// shows the server message g.mes as a toast.
					if (g.sc.equals("1")) {
						Intent i = new Intent(
								TransInvestActivity.this, LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
						MsgUtil.showToast(TransInvestActivity.this, g.mes);
					}
					break;
				case 0:
					investDetail = (TransInvestDetails) msg.obj;
					title_TV.setText(title);
					creditNumber_TV.setText(investDetail.creditNumber);
					
					holdPrice_TV.setText(investDetail.holdPrice);
					
					dsbx_TV.setText(investDetail.dsbx);
					price_TV.setText(investDetail.price);

					issueNum_TV.setText(investDetail.issueNum);
					repaymentWay_TV.setText(investDetail.repaymentWay);
					
					// The unit "元" is appended to the balance only; the other fields are shown as
					// the server sent them.
					balance_TV.setText(investDetail.balance+"元");
					
					isPulling = false;
					loadingWindow.dismiss();
					break;
				case 1:
					// Opens the purchase-success popup. Its button leads to
					// MainTransMyListActivity with back_type "0" and type 4.
					investWindow = new CommonPopWindow(
							TransInvestActivity.this, left,
							false, "恭喜您,您已经购买成功!");
					investWindow.setBtn1(0);
					investWindow
							.setSureClickLinstener2(new OnClickListener() {

								@Override
								public void onClick(View v) {
									investWindow.dismiss();
									Intent intent = new Intent(
											TransInvestActivity.this,
											MainTransMyListActivity.class);
									intent.putExtra("back_type", "0");
									intent.putExtra("type", 4);
									startActivityWithAnim(intent);
								}
							});
					investWindow.show();
					isPulling = false;
					loadingWindow.dismiss();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		String text="";
		switch (v.getId()) {
		case R.id.invest_BT:
			// Builds the confirmation text from the intent title and the price in the loaded
			// details.
			if (investDetail != null) {
				text = "您确认是否购买(" + title + "),购买金额为￥"
						+ investDetail.price;
				investWindow = new CommonPopWindow(
						TransInvestActivity.this, left, false, text);
				investWindow.setBtn1(1);
				// The first button only closes the popup. The second closes it, shows the loader
				// and then starts invest.
				investWindow.setSureClickLinstener1(new OnClickListener() {

					@Override
					public void onClick(View v) {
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
				investWindow.show();
			}
			break;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// These push and analytics lifecycle calls pair with the calls in onPause.
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("TransInvestActivity");
		MobclickAgent.onResume(this);
		// When the shared SXApplication.isResume flag is set, the details are reloaded and the
		// flag is cleared, so each time the flag is set causes one reload.
		if(SXApplication.isResume){
			loadingWindow.show();
			SXApplication.isResume = false;
			investDetails();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("TransInvestActivity");
		MobclickAgent.onPause(this);
	}
}
