/*
 * Second step of resetting a forgotten login password. The screen takes a phone number from the
 * launching intent and has the user type a new password twice. Both entries are checked locally,
 * then a JSON body is posted to the reset endpoint through the inherited business helper. The
 * Volley callbacks never touch the views; they pass the parsed General result to the handler built
 * in initHandler. That handler either shows the server's message or opens the next screen and
 * closes this one.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.bean.General;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.StringUtil;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdTwoActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout status_bar;
	private ImageView left;
	private TextView right;
	private TextView center;
	private EditText pwd_ET;
	private EditText pwd1_ET;
	private TextView newpass_tip;//登录密码
	private Button next_BT;
	private LoadingWindow loadingWindow;
	/**
	 * Read from the "mobilePhone" intent extra; if the extra is absent this stays null, and
	 * String.valueOf in getparamMsg1 then writes the text "null".
	 */
	private String mobilePhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moneypasstwo);
		status_bar=(LinearLayout) findViewById(R.id.status_bar);
		// The status bar placeholder is shown only when the inherited iskitkat flag is set.
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}	
		SXApplication.getInstance().addActivity(this);
		left=(ImageView) findViewById(R.id.left);
		right=(TextView) findViewById(R.id.right);
		center=(TextView) findViewById(R.id.center);
		center.setText("找回登录密码");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ForgetPwdTwoActivity.this.onBackPressed();
			}
		});
		loadingWindow=new LoadingWindow(this, left);
		mobilePhone=getIntent().getStringExtra("mobilePhone");
		pwd_ET=(EditText) findViewById(R.id.pwd_ET);
		pwd1_ET=(EditText) findViewById(R.id.pwd1_ET);
		next_BT=(Button) findViewById(R.id.next_BT);
		next_BT.setOnClickListener(this);
		newpass_tip=(TextView) findViewById(R.id.newpass_tip);
		newpass_tip.setText("新登录密码");
	}
	private void resetPassTwo(){
		// The JSON built by getparamMsg1 is the request's input; the password sent is trimmed,
		// while check measures and compares the untrimmed text, so "abcdef " passes check and is
		// sent as "abcdef".
		business(true, new ApiRequest() {
			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				General general = new General();
				GsonRequest req = new GsonRequest(
						Method.POST,
						ConstantValue.APP_URI + "/user/resetPasswordTwo.action",
						new Response.Listener<GsonCall>() {

							public void onResponse(GsonCall response) {
								// If there is no handler, the response is dropped and nothing on
								// screen changes.
								if(handler!=null){
									General cb=(General) response;
									// Only status code "200" counts as success and becomes message
									// 0; any other code becomes message -1 carrying the same
									// General object, so its mes text can be shown.
									if (cb.sc.equals("200")) {
										Message msg=handler.obtainMessage(0);
										msg.obj=cb;
										handler.sendMessage(msg);
									} else {
										Message msg=handler.obtainMessage(-1);	
										msg.obj=cb;
										handler.sendMessage(msg);
									}
								}
							}
						}, new Response.ErrorListener() {

							public void onErrorResponse(VolleyError error) {
								// Network and parse failures go to getErrMsg only; they never
								// reach the handler in this class.
								getErrMsg(error);

							}
						}, general, params);
				return req;
			}
		}, getparamMsg1("1",
				pwd_ET.getText().toString().trim(),mobilePhone));
	}
	/**
	 * @描述 type 修改类型 newPass 新密码 mobilePhone 手机号码
	 */
	private String getparamMsg1(String type, String newPass,
			String mobilePhone) {
		// If building the JSON fails, the empty string is returned and still sent.
		String json = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", type);
			jsonObject.put("newPass", newPass);
			jsonObject.put("mobilePhone", String.valueOf(mobilePhone));
			json = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;

	}
	/**
	 * Rules are tried in order, and only the first failing one shows a toast; lengths 6 to 20
	 * inclusive pass, so 5 characters fail and 20 pass.
	 */
	private boolean check(){
		boolean  flag=false;
		if (StringUtil.isEmpty(pwd_ET.getText().toString())) {						
			MsgUtil.showToast(this, "新登录密码不能为空");
		}else 	if (pwd_ET.getText().length()<6||pwd_ET.getText().length()>20) {						
			MsgUtil.showToast(this, "密码不能小于6位大于20位");
		}else if (StringUtil.isEmpty(pwd1_ET.getText().toString())) {						
			MsgUtil.showToast(this, "请再次输入密码");
		}else 	if (pwd1_ET.getText().length()<6||pwd1_ET.getText().length()>20) {						
			MsgUtil.showToast(this, "密码不能小于6位大于20位");
		}else if (!pwd_ET.getText().toString().equals(pwd1_ET.getText().toString())) {			
			
			MsgUtil.showToast(this, "两次输入密码不一致");
		}else {
			flag=true;
		}
		return flag;
	}
	@Override
	void initHandler() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					// Clears the busy flag and the loading window, then shows the server message
					// unless the code is "1".
					isPulling = false;
					loadingWindow.dismiss();
					General cb = (General) msg.obj;
					if (!cb.sc.equals("1")) {

						MsgUtil.showToast(ForgetPwdTwoActivity.this,
								cb.mes);
					}
					break;
				case 0:
					// Opens the next step with type "2", then finishes, so Back does not return to
					// this screen.
					Intent intent=new Intent(ForgetPwdTwoActivity.this, MoneyPassThreeActivity.class);
					intent.putExtra("type", "2");
					startActivityWithAnim(intent);
					isPulling = false;
					loadingWindow.dismiss();
					finish();
					break;
				}
			}
		};
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_BT:
			if (check()) {
				resetPassTwo();
			}
			
			break;

		default:
			break;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each push and analytics resume call here is paired with its pause counterpart in
		// onPause.
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart( "ForgetPwdTwoActivity" ); 
		MobclickAgent.onResume(this);	
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd( "ForgetPwdTwoActivity" ); 
		MobclickAgent.onPause(this);
	}
}
