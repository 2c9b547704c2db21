/*
 * Lets a user either set a withdrawal password for the first time or change an existing one,
 * chosen by the moneyPassStat_type intent extra: "1" means change, anything else means add.
 * onCreate reads that extra and picks the hints for the two fields. A click on the submit button
 * runs check, shows the loading window and calls update or add. Each of those builds a JSON body
 * and hands it to business, whose POST listener turns the reply into a handler message: what 1 for
 * a successful update, 0 for a successful add, -1 for any other status code. The handler built in
 * initHandler dismisses the loading window, clears isPulling and reports the outcome.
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
 * 修改提现密码
 */
public class MoneyPassEditActivity extends BaseActivity implements View.OnClickListener{

	private ImageView left;
	private TextView right;
	private TextView center;
	private LinearLayout status_bar;
	private EditText pwd_ET;
	private EditText pwd1_ET;
	private Button moneypass_BT; 
	private LoadingWindow loadingWindow;
	
	/**
	 * Starts as "0", but onCreate overwrites it with the intent extra, so the caller must supply
	 * "moneyPassStat_type". The hints, check and onClick all branch on whether it equals "1".
	 */
	private String moneyPassStat_type = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moneypassedit);
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		// 获取view
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("修改提现密码");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The loading window is anchored to the back-arrow view. onClick shows it before each
		// request, and the handler outcomes or the logged-out branch dismiss it.
		loadingWindow = new LoadingWindow(this, left);
		right.setText("找回提现密码");
		right.setTextSize(12f);
		// The activity is the listener for both this text and the submit button; onClick tells
		// them apart by view id.
		right.setOnClickListener(this);
		
		pwd_ET = (EditText)findViewById(R.id.pwd_ET);
		pwd1_ET = (EditText)findViewById(R.id.pwd1_ET);
		moneypass_BT = (Button)findViewById(R.id.moneypass_BT);
		moneypass_BT.setOnClickListener(this);
		
		moneyPassStat_type = getIntent().getStringExtra("moneyPassStat_type");
		// Change mode puts the old password in the first field and the new one in the second. Add
		// mode uses the second field to repeat the first.
		if (moneyPassStat_type.equals("1")) {			
			pwd_ET.setHint("原提现密码");
			pwd1_ET.setHint("新提现密码");
		}else {
			pwd_ET.setHint("提现密码");
			pwd1_ET.setHint("再一次输入提现密码");
		}
	}

	/**
	 * Sends the change-mode request. A logged-out user is sent to LoginActivity with type "0" and
	 * the loading window is dismissed, so no request goes out.
	 */
	private void update() {
		if (!Login.isLogin(MoneyPassEditActivity.this)) {
			isPulling = false;
			Intent intent = new Intent(MoneyPassEditActivity.this, LoginActivity.class);
			intent.putExtra("type", "0");
			startActivityWithAnim(intent);
			loadingWindow.dismiss();
		} else {
			// business receives this ApiRequest and the JSON from getparamMsg1. Sendrequest builds
			// a POST to the update endpoint whose reply is parsed into a General.
			business(true, new ApiRequest() {
				@Override
				public GsonRequest Sendrequest(
						HashMap<String, String> params) {
					General t = new General();
					GsonRequest request = new GsonRequest(
							Request.Method.POST,
							ConstantValue.APP_URI+"/safeCertified/moneyPass/update.action",
							new Response.Listener<GsonCall>() {

								@Override
								public void onResponse(GsonCall response) {
									if (handler != null) {
										General generc = (General) response;
										// Only status code "200" counts as success. Any other code
										// posts what -1 with the parsed General, so the handler
										// can read its sc and mes.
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
									// Transport failures go to getErrMsg instead of the handler,
									// so the handler's -1 case only sees codes reported by the
									// server.
									getErrMsg(error);
								}
							}, t, params);
					return request;
				}
			}, getparamMsg1(pwd_ET.getText().toString().trim(), pwd1_ET.getText().toString().trim(), Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
		}

	}
	
	/**
	 * 得到请求参数
	 */
	private String getparamMsg1(String oldPass, String newPass, String userId, String token) {
		// Builds the update body with the keys oldPass, newPass, userId and token. On a
		// JSONException it prints the trace and returns the empty string set below.
		JSONObject jsonObject;
		String json = "";
		try {
			jsonObject = new JSONObject();
			jsonObject.put("oldPass", oldPass);
			jsonObject.put("newPass", newPass);
			jsonObject.put("userId", userId);
			jsonObject.put("token", token);
			json = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Sends the add-mode request and posts what 0 on success. Only pwd1_ET is sent, because check
	 * already required both fields to be equal. This method does not check login before reading
	 * the stored login user.
	 */
	private void add() {
		business(true, new ApiRequest() {
			@Override
			public GsonRequest Sendrequest(
					HashMap<String, String> params) {
				General t = new General();
				GsonRequest request = new GsonRequest(
						Request.Method.POST,
						ConstantValue.APP_URI+"/safeCertified/moneyPass/add.action",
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
								getErrMsg(error);
							}
						}, t, params);
				return request;
			}
		}, getparamMsg(pwd1_ET.getText().toString().trim(), Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
	}
	
	/**
	 * 得到请求参数
	 */
	private String getparamMsg(String newPass, String userId, String token) {
		// Builds the same body as getparamMsg1 without oldPass, and also returns "" if the JSON
		// cannot be built.
		JSONObject jsonObject;
		String json = "";
		try {
			jsonObject = new JSONObject();
			jsonObject.put("newPass", newPass);
			jsonObject.put("userId", userId);
			jsonObject.put("token", token);
			json = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Runs before any request, shows a toast for the first rule that fails and returns false.
	 * Change mode needs both fields non-empty and the new password 6 to 20 characters long
	 * inclusive. Add mode also applies the length rule to both fields and requires them to be
	 * equal. For example, "12345" fails with length 5, while "123456" against "123457" passes the
	 * length rule but fails the match.
	 */
	private boolean check() {
		if (moneyPassStat_type.equals("1")) {
			if (StringUtil.isEmpty(pwd_ET.getText().toString())) {
				MsgUtil.showToast(this, "原提现密码不能为空");
				return false;
			}
			if (StringUtil.isEmpty(pwd1_ET.getText().toString())) {
				MsgUtil.showToast(this, "新提现密码不能为空");
				return false;
			}
			// The length is taken from the untrimmed text, so surrounding spaces count toward the
			// 6 to 20 limit.
			if (pwd1_ET.getText().length()<6||pwd1_ET.getText().length()>20) {
				MsgUtil.showToast(this, "新提现密码不能小于6位大于20位");
				return false;
			}
		}else {
			if (StringUtil.isEmpty(pwd_ET.getText().toString())) {
				MsgUtil.showToast(this, "提现密码不能为空");
				return false;
			}
			if (pwd_ET.getText().length()<6||pwd_ET.getText().length()>20) {
				MsgUtil.showToast(this, "新提现密码不能小于6位大于20位");
				return false;
			}
			if (StringUtil.isEmpty(pwd1_ET.getText().toString())) {
				MsgUtil.showToast(this, "再一次输入提现密码");
				return false;
			}
			if (pwd1_ET.getText().length()<6||pwd1_ET.getText().length()>20) {
				MsgUtil.showToast(this, "新提现密码不能小于6位大于20位");
				return false;
			}
			if (!pwd_ET.getText().toString().equals(pwd1_ET.getText().toString())) {
				MsgUtil.showToast(this, "两次输入的密码不一致");
				return false;
			}
		}
		return true;
	}
	
	@Override
	void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A password was added: the screen reports RESULT_OK to its caller before
				// onBackPressed closes it.
				case 0:
					General obj = (General)msg.obj;
					MsgUtil.showToast(MoneyPassEditActivity.this, "添加提现密码成功");
					isPulling = false;
					loadingWindow.dismiss();
					setResult(RESULT_OK);
					onBackPressed();
					
					break;
				// The server rejected the request. Status "1" sends the user to LoginActivity with
				// type "0"; any other code shows the server's mes text.
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					General result = (General)msg.obj;
					if (result.sc.equals("1")) {
						Intent intent1 = new Intent(MoneyPassEditActivity.this, LoginActivity.class);
						intent1.putExtra("type", "0");
						startActivityWithAnim(intent1);
					}else {
						MsgUtil.showToast(MoneyPassEditActivity.this, result.mes);
					}
					break;
				// A password was updated: the screen shows a toast and dismisses the loading
				// window but stays open. Control then falls into default, which only breaks.
				case 1:
					General obj1 = (General)msg.obj;
					MsgUtil.showToast(MoneyPassEditActivity.this, "更新提现密码成功");
					isPulling = false;
					loadingWindow.dismiss();
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the recovery flow in MoneyPassOneActivity and finishes this screen, so going back
		// from there does not return here.
		case R.id.right:
			startActivityWithAnim(MoneyPassOneActivity.class);
			finish();
			break;
		case R.id.moneypass_BT:
			// When check fails, its toast is the only effect. The loading window appears only
			// after validation passes.
			if (check()) {
				if (moneyPassStat_type.equals("1")) {
					loadingWindow.show();
					update();
				}else {					
					loadingWindow.show();
					add();
				}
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
		// Forwards resume to JPush and to Umeng page tracking under this page's name; onPause ends
		// the same page.
		JPushInterface.onResume(this);
        MobclickAgent.onPageStart("MoneyPassEditActivity"); 
        MobclickAgent.onResume(this);
        // Clears the application-wide isResume flag whenever this screen comes to the front.
        if(SXApplication.isResume){
        	SXApplication.isResume = false;
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("MoneyPassEditActivity");
		MobclickAgent.onPause(this);
	}

}
