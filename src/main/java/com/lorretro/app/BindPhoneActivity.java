/*
 * Binds a phone number to the logged-in account in two steps. The code button validates the
 * number, disables itself, starts a 180-second countdown and requests an SMS code; the bind button
 * validates number and code and posts them. Each POST answer becomes a handler message: 0 for a
 * sent code, 1 for a finished bind, -1 for any failed status. The handler closes the loading
 * window. A failure stops the countdown and restores the code button, while a successful bind
 * returns RESULT_OK and closes the screen; status "1" opens the login screen.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.bean.General;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.StringUtil;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
	private ImageView			left;
	private TextView			center;
	private TextView			right;
	private LoadingWindow	loadingWindow;
	private Button				next_BT;
	private Button				getcode_BT;
	private EditText			phone_ET;
	private EditText			code_ET;
	private LinearLayout	status_bar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphone);
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("绑定手机");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingWindow = new LoadingWindow(this, left);
		phone_ET = (EditText) findViewById(R.id.phone_ET);
		code_ET = (EditText) findViewById(R.id.code_ET);
		next_BT = (Button) findViewById(R.id.next_BT);
		next_BT.setText("立即绑定");
		next_BT.setOnClickListener(this);
		getcode_BT = (Button) findViewById(R.id.getcode_BT);
		getcode_BT.setOnClickListener(this);
	}
	/**
	 * Requests an SMS code with type "1". If not logged in, the login screen opens, nothing is
	 * sent and the code button is restored.
	 */
	private void sendVerifyCode() {
		if (!Login.isLogin(this)) {
			isPulling = false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
			// onClick has already started the timer and disabled the button, so both are undone
			// here, or the button would stay disabled for the whole countdown.
			timer.cancel();
			getcode_BT.setText("获取验证码");
			getcode_BT.setEnabled(true);
		} else {
			// The parameter string is built now from the trimmed phone field and the stored login,
			// with "1" as the code type.
			business(true, new ApiRequest() {

				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					final General general = new General();
					GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI + "/user/sendVerifyCode.action", new Response.Listener<GsonCall>() {
						@Override
						public void onResponse(GsonCall gsonCall) {
							if (handler != null) {
								General result = (General) gsonCall;
								// Only status "200" counts as sent; otherwise the General result
								// goes to message -1, which releases the code button.
								if (result.sc.equals("200")) {
									// 短信发送成功
									Message message = handler.obtainMessage(0);
									message.obj = result;
									handler.sendMessage(message);
								} else {
									// 短信发送失败
									Message message = handler.obtainMessage(-1);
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
				}}, getparamMsg1("1",// 发送验证码类型  
						phone_ET.getText().toString().trim(),
						Login.getLoginUser(this).getUserId(),
						Login.getLoginUser(this).getToken()
						));
		}
	}
	/**
	 * Each argument goes through String.valueOf, so a null argument is written as the text "null"
	 * rather than left out; a JSONException leaves the result empty.
	 */
	private String getparamMsg1(String type, String mobilePhone, String userId,String token) {
		String str = "";
		try {
			JSONObject json = new JSONObject();
			json.put("type", String.valueOf(type));
			json.put("mobilePhone", String.valueOf(mobilePhone));
			json.put("userId", String.valueOf(userId));
			json.put("token", String.valueOf(token));
			str = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * Unlike sendVerifyCode this does not check the login first; it reads the stored user directly
	 * for the parameters.
	 */
	private void bindPhone() {
		business(true,new ApiRequest() {

			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				final General general = new General();
				GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI + "/user/bindPhone.action", new Response.Listener<GsonCall>() {
					@Override
					public void onResponse(GsonCall gsonCall) {
						if (handler != null) {
							General result = (General) gsonCall;
							// Success is message 1, which finishes the screen; other statuses
							// share message -1 with the code request.
							if (result.sc.equals("200")) {
								Message message = handler.obtainMessage(1);
								message.obj = result;
								handler.sendMessage(message);
							} else {
								Message message = handler.obtainMessage(-1);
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
			}}, getparamMsg(
					code_ET.getText().toString().trim(),
					phone_ET.getText().toString().trim(),
					Login.getLoginUser(this).getUserId(),
					Login.getLoginUser(this).getToken()
					));
	}
	/**
	 * Same layout as getparamMsg1, but carries the entered code under vCode instead of a type.
	 */
	private String getparamMsg(String vCode,String mobilePhone,String userId,String token) {
		String str = "";
		try {
			JSONObject json = new JSONObject();
			json.put("vCode", String.valueOf(vCode));
			json.put("mobilePhone", String.valueOf(mobilePhone));
			json.put("userId", String.valueOf(userId));
			json.put("token", String.valueOf(token));
			str = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * Gate for requesting a code: the number must be non-empty and pass StringUtil.getisPhone;
	 * each failure shows its own toast and returns false.
	 */
	private boolean check() {
		boolean is = false;
		if (StringUtil.isEmpty(phone_ET.getText().toString())) {
			MsgUtil.showToast(this, "手机号码不能为空");
		} else {
			if (!StringUtil.getisPhone(phone_ET.getText().toString())) {
				MsgUtil.showToast(this, "手机号码格式不正确");
			} else {
				is = true;
			}
		}
		return is;
	}
	/**
	 * Gate for binding: checks the number with StringUtil.isPhone, not the getisPhone used by
	 * check, then requires the code field to be non-empty.
	 */
	private boolean check1() {
		boolean is = false;
		if (StringUtil.isEmpty(phone_ET.getText().toString())) {
			MsgUtil.showToast(this, "手机号码不能为空");
		} else {
			if (!StringUtil.isPhone(phone_ET.getText().toString())) {
				MsgUtil.showToast(this, "手机号码格式不正确");
			} else {
				if (StringUtil.isEmpty(code_ET)) {
					MsgUtil.showToast(this, "验证码不能为空");
				} else {
					is = true;
				}
			}

		}
		return is;
	}
	/**
	 * Counts down 180 s in 1 s ticks and shows the whole seconds left; for example, 125400 ms
	 * remaining shows 125. It is created with the activity but touches getcode_BT only once
	 * started, after onCreate has assigned it; onFinish enables the button again.
	 */
	CountDownTimer	timer	= new CountDownTimer(180 * 1000, 1000) {
														@Override
														public void onTick(long millisUntilFinished) {
															getcode_BT.setText("倒计时:" + millisUntilFinished / 1000 + "秒");
														}
														@Override
														public void onFinish() {
															getcode_BT.setText("获取验证码");
															getcode_BT.setEnabled(true);
														}
													};
	@Override
	void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// A sent code only closes the loading window; the countdown keeps running and
					// the button stays disabled until it ends.
					case 0:
						General obj = (General) msg.obj;
						isPulling = false;
						loadingWindow.dismiss();
						break;
					case 1:
						isPulling = false;
						loadingWindow.dismiss();
						timer.cancel();
						// Tells the caller that started this screen for a result that binding
						// succeeded, then closes it.
						setResult(RESULT_OK);
						finish();
						break;
					case -1:// 错误返回消息
						isPulling = false;
						loadingWindow.dismiss();
						// Both requests share this path: a failed code send or bind stops the
						// countdown and enables the code button, so a new code can be requested.
						timer.cancel();
						getcode_BT.setText("获取验证码");
						getcode_BT.setEnabled(true);
						General g = (General) msg.obj;
						if (g.sc.equals("1")) {
							Intent s = new Intent(BindPhoneActivity.this, LoginActivity.class);
							s.putExtra("type", "0");
							startActivityWithAnim(s);
						} else {
							MsgUtil.showToast(BindPhoneActivity.this, g.mes);
						}
						break;
				}
			}
		};
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.next_BT:
																// The bind request is sent only when check1 passes;
																// the loading window shown first is closed by the
																// handler.
																if (check1()) {
																	loadingWindow.show();
																	bindPhone();
																}
																break;
			case R.id.getcode_BT:
																if (check()) {
																	loadingWindow.show();
																	// The button is disabled before the timer and
																	// request start, so repeated taps cannot send
																	// several code requests. Only onFinish, an error
																	// or a logged-out send enables it again.
																	getcode_BT.setEnabled(false);
																	timer.start();
																	sendVerifyCode();
																}
																break;
			default:
				break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("BindPhoneActivity");
		MobclickAgent.onResume(this);
		// The shared isResume flag is only cleared here; this screen has nothing to reload.
		if (SXApplication.isResume) {
			SXApplication.isResume = false;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("BindPhoneActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no later tick or finish callback updates the button after the
		// screen is gone.
		timer.cancel();
	}
}
