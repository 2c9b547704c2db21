/*
 * Runs the first step of recovering the withdrawal password: the user enters a phone number, asks
 * for a verification code, then submits the phone and code. The get-code button starts a
 * three-minute CountDownTimer that disables and relabels the button. The handler's -1 case and the
 * logged-out path cancel the timer and restore the button. Volley listeners turn replies into
 * handler messages: 0 once a code is sent, 1 when the code is accepted, -1 for other status codes.
 * On 1 the phone number goes to MoneyPassTwoActivity and this screen finishes. onDestroy also
 * cancels the timer.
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

/**
 * 修改提现密码第一步
 */
public class MoneyPassOneActivity extends BaseActivity implements View.OnClickListener{

	private ImageView left;
	private TextView right;
	private TextView center;
	private LinearLayout status_bar;
	private EditText phone_ET;
	private EditText code_ET;
	private Button next_BT;
	private Button getcode_BT;
	private LoadingWindow loadingWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moneypassone);
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		// 获取view
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("找回提现密码");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Anchored to the back arrow; each handler case and the logged-out branch dismiss it after
		// onClick shows it.
		loadingWindow = new LoadingWindow(this, left);
		
		phone_ET = (EditText)findViewById(R.id.phone_ET);
		code_ET  = (EditText)findViewById(R.id.code_ET);
		next_BT  = (Button)findViewById(R.id.next_BT);
		next_BT.setOnClickListener(this);
		getcode_BT = (Button)findViewById(R.id.getcode_BT);
		getcode_BT.setOnClickListener(this);
	}
	
	/**
	 * 发送验证码
	 */
	private void sendVerifyCode() {
		// Not logged in: instead of sending, it opens LoginActivity, clears isPulling,
		// dismisses the loading window and stops the countdown, re-enabling the button.
		if (!Login.isLogin(MoneyPassOneActivity.this)) {
			isPulling = false;
			Intent intent = new Intent(MoneyPassOneActivity.this, LoginActivity.class);
			intent.putExtra("type", "0");
			startActivityWithAnim(intent);
			loadingWindow.dismiss();
			timer.cancel();
			getcode_BT.setText("获取验证码");
			getcode_BT.setEnabled(true);
		} else {
			// Sends type "2" with the trimmed phone, user id and token. A "200" reply posts what
			// 0; any other code posts what -1.
			business(true, new ApiRequest() {
				@Override
				public GsonRequest Sendrequest(
						HashMap<String, String> params) {
					General t = new General();
					GsonRequest request = new GsonRequest(
							Request.Method.POST,
							ConstantValue.APP_URI+"/user/sendVerifyCode.action",
							new Response.Listener<GsonCall>() {

								@Override
								public void onResponse(GsonCall response) {
									if (handler != null) {
										General generc = (General) response;
										if (generc.sc.equals("200")) {
											Message msg = handler.obtainMessage(0);
											msg.obj = generc;
											handler.sendMessage(msg);
										}else {
											Message msg = handler.obtainMessage(-1);
											msg.obj = generc;
											handler.sendMessage(msg);
										}
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(
										VolleyError error) {
									// Transport failures go to getErrMsg rather than the handler,
									// so neither the countdown nor the button is reset on this
									// path.
									getErrMsg(error);
								}
							}, t, params);
					return request;
				}
			}, getparamMsg1("2", phone_ET.getText().toString().trim(), Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
		}
		
	}
	
	/**
	 * 得到请求参数
	 */
	private String getparamMsg1(String type, String mobilePhone, String userId, String token) {
		// Builds the body with the keys type, mobilePhone, userId and token. On a JSONException it
		// returns the empty string.
		JSONObject jsonObject;
		String json = "";
		try {
			jsonObject = new JSONObject();
			jsonObject.put("type", type);
			jsonObject.put("mobilePhone", mobilePhone);
			jsonObject.put("userId", userId);
			jsonObject.put("token", token);
			json = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Submits the entered code and phone, and posts what 1 on "200". Unlike sendVerifyCode, it
	 * reads the login user without checking login first.
	 */
	private void resetMoneyPassOne() {
			business(true, new ApiRequest() {
				@Override
				public GsonRequest Sendrequest(
						HashMap<String, String> params) {
					General t = new General();
					GsonRequest request = new GsonRequest(
							Request.Method.POST,
							ConstantValue.APP_URI+"/safeCertified/resetMoneyPassOne.action",
							new Response.Listener<GsonCall>() {

								@Override
								public void onResponse(GsonCall response) {
									if (handler != null) {
										General generc = (General) response;
										if (generc.sc.equals("200")) {
											Message msg = handler.obtainMessage(1);
											msg.obj = generc;
											handler.sendMessage(msg);
										}else {
											Message msg = handler.obtainMessage(-1);
											msg.obj = generc;
											handler.sendMessage(msg);
										}
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(
										VolleyError error) {
									getErrMsg(error);
								}
							}, t, params);
					return request;
				}
			}, getparamMsg(code_ET.getText().toString().trim(),phone_ET.getText().toString().trim(), Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
	}
	
	/**
	 * 得到请求参数
	 */
	private String getparamMsg(String vCode, String mobilePhone, String userId, String token) {
		// Builds the same body as getparamMsg1 with vCode in place of type, and also falls back to
		// "".
		JSONObject jsonObject;
		String json = "";
		try {
			jsonObject = new JSONObject();
			jsonObject.put("vCode", vCode);
			jsonObject.put("mobilePhone", mobilePhone);
			jsonObject.put("userId", userId);
			jsonObject.put("token", token);
			json = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 倒计时
	 */
	CountDownTimer timer  = new CountDownTimer(3*60*1000, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the milliseconds. For example, 149600 ms left shows as
			// "倒计时:149秒".
			getcode_BT.setText("倒计时:"+millisUntilFinished/1000+"秒");
		}
		
		@Override
		public void onFinish() {
			// When the countdown ends on its own, the button gets its label back and becomes
			// clickable again.
			getcode_BT.setText("获取验证码");
			getcode_BT.setEnabled(true);
		}
	};
	
	
	/**
	 * Runs before a code is requested: the phone must be non-empty and pass StringUtil.getisPhone.
	 */
	private boolean check() {
		if (StringUtil.isEmpty(phone_ET.getText().toString())) {
			MsgUtil.showToast(this, "手机号码不能为空");
			return false;
		}
		if (!StringUtil.getisPhone(phone_ET.getText().toString())) {
			MsgUtil.showToast(this, "手机号码格式不正确");
			return false;
		}
		return true;
	}
	
	/**
	 * Runs before Next: the phone must be non-empty and pass StringUtil.isPhone, and the code
	 * field must be non-empty.
	 */
	private boolean check1() {
		if (StringUtil.isEmpty(phone_ET.getText().toString())) {
			MsgUtil.showToast(this, "手机号码不能为空");
			return false;
		}
		if (!StringUtil.isPhone(phone_ET.getText().toString())) {
			MsgUtil.showToast(this, "手机号码格式不正确");
			return false;
		}
		if (StringUtil.isEmpty(code_ET)) {
			MsgUtil.showToast(this, "验证码不能为空");
			return false;
		}
		return true;
	}
	
	@Override
	void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// A code was sent: only the loading state ends. The timer keeps running, so
					// the button stays disabled until onFinish.
					General obj = (General)msg.obj;
					isPulling = false;
					loadingWindow.dismiss();
					break;
				case -1:
					// Any non-200 reply, from either request, stops the countdown and re-enables
					// the button. Then status "1" sends the user to log in, and any other code
					// shows mes.
					isPulling = false;
					loadingWindow.dismiss();
					timer.cancel();
					getcode_BT.setText("获取验证码");
					getcode_BT.setEnabled(true);
					General result = (General)msg.obj;
					if (result.sc.equals("1")) {
						Intent intent1 = new Intent(MoneyPassOneActivity.this, LoginActivity.class);
						intent1.putExtra("type", "0");
						startActivityWithAnim(intent1);
					}else {
						MsgUtil.showToast(MoneyPassOneActivity.this, result.mes);
					}
					break;
				case 1:
					isPulling = false;
					loadingWindow.dismiss();
					// Passes the untrimmed phone text as "mobilePhone" to the next step, stops the
					// timer and finishes this screen. Control then falls into default.
					Intent intent2 = new Intent(MoneyPassOneActivity.this,MoneyPassTwoActivity.class);
					intent2.putExtra("mobilePhone", phone_ET.getText().toString());
					startActivityWithAnim(intent2);
					timer.cancel();
					finish();
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode_BT:
			if (check()) {
				loadingWindow.show();
				// The button is disabled and the countdown started before the request goes out;
				// the -1 path and the logged-out path undo both.
				getcode_BT.setEnabled(false);
				timer.start();//倒计时
				sendVerifyCode();
			}
			break;
		case R.id.next_BT:
			// check1 only inspects the field contents, so Next works whether or not a code was
			// requested in this session.
			if (check1()) {
				loadingWindow.show();
				resetMoneyPassOne();
			}
			break;

		default:
			break;
		}
	}
	
	//流量统计
		@Override
	    protected void onResume() {
			super.onResume();
			// Resume and pause forward to JPush and to Umeng page tracking under this page's name,
			// in matching pairs.
			JPushInterface.onResume(this);
	        MobclickAgent.onPageStart("MoneyPassOneActivity"); 
	        MobclickAgent.onResume(this);
	        if(SXApplication.isResume){
	        	SXApplication.isResume = false;
	        }
	    }

		@Override
		protected void onPause() {
			super.onPause();
			JPushInterface.onPause(this);
			MobclickAgent.onPageEnd("MoneyPassOneActivity");
			MobclickAgent.onPause(this);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Cancelling here stops onTick and onFinish from touching the button once the activity
			// is gone.
			timer.cancel();
		}
}
