/*
 * Shows the logged-in user's experience-money account, meaning its unused balance and the amount
 * invested. onCreate wires two rows to list screens and calls experienceAccount(). That call
 * either sends a logged-out user to LoginActivity or posts userId and token through business(),
 * relaying the reply to the handler as message 0 or -1. Handler case 0 fills the two amount views,
 * and case -1 opens login or shows the server message. onResume repeats the request when
 * SXApplication.isResume is set, and onWindowFocusChanged shows the loading window once if a
 * request is still pending at first focus.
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
import com.lorretro.app.bean.ExperienceAccount;
import com.lorretro.app.bean.General;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体验金界面
 * 
 */
public class ExperiencActivity extends BaseActivity implements View.OnClickListener {
	private ImageView left;
	private TextView right, center;
	private LoadingWindow loadingWindow;
	private LinearLayout status_bar;
	private TextView unuser_TV;
	private TextView usered_TV;
	RelativeLayout bidRecord_RL;
	RelativeLayout source_RL;
	/**
	 * Limits the focus-triggered loading window to the first time the window gains focus.
	 */
	boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experienc);

		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}

		SXApplication.getInstance().addActivity(this);
		// 初始化组建
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("体验金");

		// 注册监听
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		loadingWindow = new LoadingWindow(this, left);

		bidRecord_RL = (RelativeLayout) findViewById(R.id.bidRecord_RL);
		bidRecord_RL.setOnClickListener(this);
		source_RL = (RelativeLayout) findViewById(R.id.source_RL);
		source_RL.setOnClickListener(this);

		unuser_TV = (TextView) findViewById(R.id.unuser_TV);
		usered_TV = (TextView) findViewById(R.id.usered_TV);

		experienceAccount();

	}

	/**
	 * 
	 * description 向服务器请求体验金虚拟账号
	 */
	private void experienceAccount() {
		// When logged out, no request is sent: isPulling is reset, login opens with type "0", and
		// a loading window possibly shown by onResume is dismissed.
		if (!Login.isLogin(ExperiencActivity.this)) {
			// 未登陆
			isPulling = false;

			Intent intent = new Intent(ExperiencActivity.this,
					LoginActivity.class);
			intent.putExtra("type", "0");
			startActivityWithAnim(intent);
			loadingWindow.dismiss();
		} else {
			// 已经在登录状态了
			business(true, new ApiRequest() {

				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					ExperienceAccount experienceAccount = new ExperienceAccount();
					GsonRequest req = new GsonRequest(
							Request.Method.POST,
							ConstantValue.APP_URI
									+ "/account/experienceAccount.action",
							new Response.Listener<GsonCall>() {

								@Override
								public void onResponse(GsonCall response) {
									// The status code lives in result.general. On failure only
									// that General is sent, which is what handler case -1 casts
									// msg.obj to.
									if (handler != null) {
										ExperienceAccount result = (ExperienceAccount) response;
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
									getErrMsg(error);
								}

							}, experienceAccount, params);
					return req;
				}
			}, getparamMsg(Login.getLoginUser(ExperiencActivity.this)
					.getUserId(), Login.getLoginUser(ExperiencActivity.this)
					.getToken()));
		}
	}

	/**
	 * 
	 * description 获取参数
	 * 
	 * @param userId
	 *            用户id
	 */
	private String getparamMsg(String userId, String token) {
		// Builds {"userId":…, "token":…}, and returns "" if a put throws.
		String param = "";
		try {
			JSONObject quest = new JSONObject();
			quest.put("userId", String.valueOf(userId));
			quest.put("token", String.valueOf(token));
			param = quest.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The loading window is shown here only when the first focus gain happens while a request
		// is still pending (isPulling).
		if (hasFocus && isFirst && isPulling) {
			isFirst = false;
			loadingWindow.show();
		}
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
					General g = (General) msg.obj;
					if (g.sc.equals("1")) {
						Intent loginintent = new Intent(ExperiencActivity.this,
								LoginActivity.class);
						loginintent.putExtra("type", "0");
						startActivityWithAnim(loginintent);
					} else {
						MsgUtil.showToast(ExperiencActivity.this, g.mes);
					}
					break;
				case 0:
					ExperienceAccount result = (ExperienceAccount) msg.obj;

					// Amounts are shown as received with "元" appended, for example balance 500
					// gives "500元".
					unuser_TV.setText(result.balance + "元");
					usered_TV.setText(result.investMoney + "元");

					isPulling = false;
					loadingWindow.dismiss();
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Each row opens its list screen, and clicks from any other view id are ignored.
		switch (v.getId()) {

		case R.id.bidRecord_RL:
			startActivityWithAnim(BidRecordlistActivity.class);
			break;
		case R.id.source_RL:
			startActivityWithAnim(ExperienceSourceListActivity.class);
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("ExperiencActivity"); // 统计页面
		MobclickAgent.onResume(this);
		// The flag is cleared before the request, so each time it is set the account is refetched
		// once, with the loading window shown first.
		if (SXApplication.isResume) {
			loadingWindow.show();
			SXApplication.isResume = false;
			experienceAccount();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("ExperiencActivity"); // 统计页面
		MobclickAgent.onPause(this);
	}
}
