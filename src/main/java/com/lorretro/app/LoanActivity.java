/*
 * Shows the user's loan summary and lets them file a new loan request. On create it fetches four
 * amounts through credit, and the handler writes them into text views with a yuan suffix. Tapping
 * toloan_RL opens a confirmation popup; its second button shows the loading window and calls
 * addLoans, whose success shows a second popup. Both requests go through the inherited business
 * call and report to one Handler by message code: 0 for the summary, 1 for a filed loan and -1 for
 * any non-200 status. The shared isPulling flag and the isResume application flag control the
 * loading window and a refetch on resume.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.bean.Credit;
import com.lorretro.app.bean.General;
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

public class LoanActivity extends BaseActivity implements View.OnClickListener {
	private ImageView left;
	private TextView right, center;
	private LinearLayout status_bar;
	private RelativeLayout loan_RL, toloan_RL;
	private TextView countMoney_TV, overdueMoney_TV, repayMoney_TV,
			newRepayMoney_TV;
	private LoadingWindow loadingWindow;
	/**
	 * isloanPopWindow asks for confirmation before addLoans runs; loanSucPopWindow reports that
	 * the request was accepted.
	 */
	private CommonPopWindow isloanPopWindow,loanSucPopWindow;
	boolean isFirst = true;

	/**
	 * Both popups are built here, once, with their listeners, so onClick only has to show them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);

		center = (TextView) findViewById(R.id.center);
		center.setText("我的借款");

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingWindow = new LoadingWindow(this, left);
		loan_RL = (RelativeLayout) findViewById(R.id.loan_RL);
		loan_RL.setOnClickListener(this);
		toloan_RL = (RelativeLayout) findViewById(R.id.toloan_RL);
		toloan_RL.setOnClickListener(this);
		countMoney_TV = (TextView) findViewById(R.id.countMoney_TV);
		overdueMoney_TV = (TextView) findViewById(R.id.overdueMoney_TV);
		repayMoney_TV = (TextView) findViewById(R.id.repayMoney_TV);
		newRepayMoney_TV = (TextView) findViewById(R.id.newRepayMoney_TV);

		isloanPopWindow = new CommonPopWindow(LoanActivity.this, left, false,
				"确定借款申请", "温馨提示");
		// The two popups call setBtn1 with different values, 1 here and 0 below, and so are
		// configured differently.
		isloanPopWindow.setBtn1(1);
		isloanPopWindow.setSureClickLinstener1(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isloanPopWindow.dismiss();

			}
		});
		// Second button: the confirmation closes first, then the loading window is shown and the
		// loan request starts; the handler dismisses the loading window when the reply arrives.
		isloanPopWindow.setSureClickLinstener2(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isloanPopWindow.dismiss();
				loadingWindow.show();
				addLoans();
			}
		});
		loanSucPopWindow = new CommonPopWindow(LoanActivity.this, left, false,
				"您的借款请求已提交成功，客服会在1-2工作日内，联系您核对借款信息，请耐心等待！", "温馨提示");
		loanSucPopWindow.setBtn1(0);
		loanSucPopWindow.setSureClickLinstener2(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loanSucPopWindow.dismiss();
			}
		});
		credit();
	}

	/**
	 * Fetches the summary. Without a login it clears isPulling, opens LoginActivity with type "0",
	 * dismisses the loading window and sends nothing.
	 */
	private void credit() {
		if (!Login.isLogin(this)) {
			isPulling = false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
			return;
		}

		business(true, new ApiRequest() {

			@Override
			public GsonRequest Sendrequest(HashMap<String, String> hashMap) {

				Credit credit = new Credit();

				GsonRequest req = new GsonRequest(Request.Method.POST,
						ConstantValue.APP_URI + "/user/credit.action",
						new Response.Listener<GsonCall>() {

							@Override
							public void onResponse(GsonCall gsonCall) {
								if (null == handler) {
									return;
								}
								Credit result = (Credit) gsonCall;
								// Status "200" sends message 0 with the full Credit object;
								// otherwise message -1 gets only result.general, so the handler
								// can always cast -1 payloads to General.
								if (result.general.sc.equals("200")) {
									Message message = handler.obtainMessage(0);
									message.obj = result;
									handler.sendMessage(message);
								} else {
									Message message = handler.obtainMessage(-1);
									message.obj = result.general;
									handler.sendMessage(message);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								getErrMsg(error);
							}
						}, credit, hashMap);

				return req;
			}
		}, getparamMsg(Login.getLoginUser(this).getUserId(), Login
				.getLoginUser(this).getToken()));
	}

	/**
	 * Null ids or tokens become the text "null" through String.valueOf; a JSONException leaves the
	 * returned string empty.
	 */
	private String getparamMsg(String userId, String token) {
		String str = "";
		try {
			JSONObject js = new JSONObject();
			js.put("userId", String.valueOf(userId));
			js.put("token", String.valueOf(token));
			str = js.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isFirst && isPulling) {
			isFirst = false;
			loadingWindow.show();
		}
	}

	/**
	 * Uses the same login guard and parameters as credit, but the reply is parsed as a bare
	 * General, so success is tested on result.sc directly.
	 */
	private void addLoans() {
		if (!Login.isLogin(this)) {
			isPulling = false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
			return;
		}

		business(true, new ApiRequest() {

			@Override
			public GsonRequest Sendrequest(HashMap<String, String> hashMap) {

				General general = new General();

				GsonRequest req = new GsonRequest(Request.Method.POST,
						ConstantValue.APP_URI + "/user/addLoans.action",
						new Response.Listener<GsonCall>() {

							@Override
							public void onResponse(GsonCall gsonCall) {
								if (null == handler) {
									return;
								}
								General result = (General) gsonCall;
								if (result.sc.equals("200")) {
									Message message = handler.obtainMessage(1);
									message.obj = result;
									handler.sendMessage(message);
								} else {
									// The failing General itself is the -1 payload, matching the
									// type that credit's -1 path sends.
									Message message = handler.obtainMessage(-1);
									message.obj = result;
									handler.sendMessage(message);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								getErrMsg(error);
							}
						}, general, hashMap);

				return req;
			}
		}, getparamMsg(Login.getLoginUser(this).getUserId(), Login
				.getLoginUser(this).getToken()));
	}

	@Override
	void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Credit result = (Credit) msg.obj;
					// Each amount is shown as received with "元" appended, for example a countMoney
					// of 5000 is shown as "5000元".
					countMoney_TV.setText(result.countMoney + "元");
					overdueMoney_TV.setText(result.overdueMoney + "元");
					repayMoney_TV.setText(result.repayMoney + "元");
					newRepayMoney_TV.setText(result.newRepayMoney + "元");
					isPulling = false;
					loadingWindow.dismiss();
					break;
				case 1:
					isPulling = false;
					loadingWindow.dismiss();
					loanSucPopWindow.show();
					break;
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// Status "1" from either request leads to LoginActivity with type "0"; other
					// failures show the server's mes text as a toast.
					if (g.sc.equals("1")) {
						Intent i = new Intent(LoanActivity.this,
								LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
						MsgUtil.showToast(LoanActivity.this, g.mes);
					}

					break;
				default:
					break;
				}
			}
		};

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loan_RL:
			startActivityWithAnim(MainLoanActivity.class);
			break;
		case R.id.toloan_RL:
			isloanPopWindow.show();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("LoanActivity");
		MobclickAgent.onResume(this);
		if(SXApplication.isResume){
			loadingWindow.show();
			SXApplication.isResume=false;
			credit();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("LoanActivity");
		MobclickAgent.onPause(this);
	}
}
