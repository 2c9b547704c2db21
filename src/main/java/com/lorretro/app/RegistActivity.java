/*
 * Handles sign-up by phone number. The user first requests an SMS verification code, then submits
 * the phone number, password, that code and an optional second code to the registration endpoint.
 * Both requests are built as GsonRequest objects and handed to the inherited business helper.
 * Their listeners never touch the views; they post what-codes 0, 1 or -1 to the handler created in
 * initHandler, which dismisses the loading window and acts on the result. The code button is
 * disabled under a three-minute countdown from the moment a code is requested until the timer
 * finishes or a failure resets it.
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
import com.lorretro.app.bean.User;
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

public class RegistActivity extends BaseActivity implements View.OnClickListener{
	Button getCode_BT;
	Button reg_BT;
	private TextView center, right, query_TV;
	private LinearLayout status_bar;
	private EditText phone_ET,pwd_ET,code_ET,code1_ET;
	private LoadingWindow loadingWindow;
	private ImageView left;
	/**
	 * Runs 180000 ms in 1000 ms steps, and the label shows whole seconds left by integer division,
	 * so 59999 ms remaining displays as 59 seconds. onClick starts it, and the -1 handler case and
	 * onDestroy cancel it.
	 */
	CountDownTimer timer = new CountDownTimer(60*3*1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			getCode_BT.setText("倒计时:" + millisUntilFinished / 1000 + "秒");
		}
		@Override
		public void onFinish() {
			// The code button becomes usable again only here, at the end of the full countdown, or
			// in the -1 handler case.
			getCode_BT.setText("获取验证码");
			getCode_BT.setEnabled(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		// The status_bar view keeps its layout visibility unless the inherited iskitkat flag is
		// true.
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("注册");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The loading window is anchored to the left view. onClick shows it before each request,
		// and the handler dismisses it on each 0, 1 and -1 message.
		loadingWindow = new LoadingWindow(this, left);
		pwd_ET = (EditText)findViewById(R.id.pwd_ET);
		code_ET = (EditText)findViewById(R.id.code_ET);
		phone_ET = (EditText)findViewById(R.id.phone_ET);
		code1_ET = (EditText)findViewById(R.id.code1_ET);
		reg_BT = (Button) findViewById(R.id.reg_BT);
		reg_BT.setOnClickListener(this);
		getCode_BT = (Button) findViewById(R.id.getCode_BT);
		getCode_BT.setOnClickListener(this);
		query_TV = (TextView)findViewById(R.id.query_TV);
		query_TV.setOnClickListener(this);
	}
	/**
	 * 发送短信验证码
	 */
	private void  sendVerifyCode(){
		// Asks the server to text a code to the trimmed phone number, with type "1" in the JSON
		// body. A response whose sc is "200" posts what 0; anything else posts what -1 with the
		// General, so the handler can reset the button.
		business(true, new ApiRequest() {
			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				General t = new General();
				GsonRequest req = new GsonRequest(
						Request.Method.POST,
						ConstantValue.APP_URI
								+ "/user/sendVerifyCode.action",
						new Response.Listener<GsonCall>() {
							@Override
							public void onResponse(GsonCall s) {
								// If handler is null, the response is dropped without any message.
								if (handler != null) {
									General t = (General) s;
									if (t.sc.equals("200")) {
										Message msg = handler.obtainMessage(0);
										msg.obj = t;
										handler.sendMessage(msg);
									} else {
										Message msg = handler.obtainMessage(-1);
										msg.obj = t;
										handler.sendMessage(msg);
									}
								}
							}

						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								getErrMsg(error);
							}
						}, t, params);
				return req;
			}
		},	getparamMsg1("1",phone_ET.getText().toString().trim()));
	}
	/**
	 * Builds the code request body as a JSON string. If put throws, the exception is printed and
	 * the empty string is returned.
	 */
	private String getparamMsg1(String type,String mobilePhone){
		String str = "";
		try {
			JSONObject msg = new JSONObject();
			msg.put("type", type);
			msg.put("mobilePhone", mobilePhone);
			str = msg.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * Validation before registering. Checks run in order and only the first failing one shows a
	 * toast, so an empty phone never reaches the format check. Unlike check1, it also requires the
	 * SMS code in code1_ET.
	 */
	private boolean  check(){
		boolean flag = false;
		if(StringUtil.isEmpty(phone_ET.getText().toString())){
			MsgUtil.showToast(RegistActivity.this, "手机号码不能为空");
		}else if(!StringUtil.getisPhone(phone_ET.getText().toString())){
			MsgUtil.showToast(RegistActivity.this, "手机号码格式不正确");
		}else if(StringUtil.isEmpty(pwd_ET)){
			MsgUtil.showToast(RegistActivity.this, "密码不能为空");
		}else if(StringUtil.isEmpty(code1_ET)){
			MsgUtil.showToast(RegistActivity.this, "验证码不能为空");
		}else{
			flag = true;
		}
		return flag;
	}
	/**
	 * Validation before requesting a code: the same phone and password checks as check, without
	 * requiring the SMS code.
	 */
	private boolean check1(){
		boolean flag = false;
		if(StringUtil.isEmpty(phone_ET.getText().toString())){
			MsgUtil.showToast(RegistActivity.this, "手机号码不能为空");
		}else if(!StringUtil.getisPhone(phone_ET.getText().toString())){
			MsgUtil.showToast(RegistActivity.this, "手机号码格式不正确");
		}else if(StringUtil.isEmpty(pwd_ET)){
			MsgUtil.showToast(RegistActivity.this, "密码不能为空");
		}else{
			flag = true;
		}
		return flag;
	}
	/**
	 * Sends the phone number, the password, the SMS code from code1_ET as vCode and the code_ET
	 * text as pCode. pCode is not validated and may be empty. Unlike sendVerifyCode, the phone
	 * number is not trimmed here.
	 */
	private void  Regist(){
		String code = code_ET.getText().toString();
		if(code == null){
			code = "";
		}
		final String Pcode = code;
		business(true, new ApiRequest() {
			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				User t = new User();
				GsonRequest req = new GsonRequest(Request.Method.POST,
						ConstantValue.APP_URI + "/user/registerV2.action",
						new Response.Listener<GsonCall>() {
							@Override
							public void onResponse(GsonCall s) {
								if (handler != null) {
									User t = (User) s;
									// The registration status sits in the nested general object.
									// On failure only that General is posted, so case -1 can cast
									// msg.obj to General for both requests.
									if (t.general.sc.equals("200")) {
										Message msg = handler.obtainMessage(1);
										msg.obj = t;
										handler.sendMessage(msg);
									} else {
										Message msg = handler.obtainMessage(-1);
										msg.obj = t.general;
										handler.sendMessage(msg);
									}
								}
							}

						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								getErrMsg(error);
							}
						}, t, params);
				return req;
			}
		}, getparamMsg(phone_ET.getText().toString(),pwd_ET.getText().toString(),code1_ET.getText().toString(), Pcode));
	}
	/**
	 * Same JSON building and empty-string fallback as getparamMsg1, with four fields.
	 */
	private String getparamMsg(String mobilePhone,String password,String vCode,String pCode){
		String str = "";
		try {
			JSONObject msg = new JSONObject();
			msg.put("mobilePhone", mobilePhone);
			msg.put("password", password);
			msg.put("vCode", vCode);
			msg.put("pCode", pCode);
			str = msg.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	@Override
	void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The code was sent. The button stays disabled and keeps counting down until the
				// timer finishes.
				case 0:// 获取验证码
					isPulling = false;
					loadingWindow.dismiss();
				
					break;
				case 1://注册成功
					isPulling = false;
					loadingWindow.dismiss();
					// The returned User is passed to Login.setLogin before MainActivity is started
					// with tab_type "2".
					Login.setLogin(RegistActivity.this, (User) msg.obj);
					Intent i = new Intent(RegistActivity.this, MainActivity.class);
					i.putExtra("tab_type", "2");
					startActivityWithAnim(i);
					break;
				case -1:
					 isPulling = false;
			          loadingWindow.dismiss();
			          // A server rejection stops the countdown and re-enables the code button at
			          // once, so the user can retry without waiting.
			          timer.cancel();
			          getCode_BT.setText("获取验证码");
			          getCode_BT.setEnabled(true);
			          General g = (General) msg.obj;
			          // A toast with the server message appears for every sc except "1".
			          if(!g.sc.equals("1")){
			        	  MsgUtil.showToast(RegistActivity.this,g.mes);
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
		case R.id.getCode_BT:
			// The button is disabled and the timer started before the request goes out, so further
			// taps cannot request a second code while the countdown runs.
			if(check1()){
				loadingWindow.show();
				getCode_BT.setEnabled(false);
				timer.start();
				sendVerifyCode();
			}
			
			break;
		case R.id.reg_BT:
			if(check()){
				loadingWindow.show();
				Regist();
			}

			break;
		case R.id.query_TV:
			   Intent intent_html = new Intent(this,HtmlActivity.class);
			   // Opens the terms page, built from ConstantValue.ip plus a fixed path, in
			   // HtmlActivity through the url extra.
			   intent_html.putExtra("url", ConstantValue.ip+"/term/ZCXY.html");
			   startActivityWithAnim(intent_html);
			   break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// JPush and Umeng analytics calls here pair with the matching onPause calls under the page
		// name RegistActivity.
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("RegistActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("RegistActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from writing to the button after the activity is
		// destroyed.
		timer.cancel();
	}
}
