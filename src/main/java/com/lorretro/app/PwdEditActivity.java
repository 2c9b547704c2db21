/*
 * Lets a logged-in user change the login password by entering the old password and the new one
 * twice. Tapping save runs check, which validates the fields locally; only if it passes is the
 * loading window shown and update called. update POSTs the old and new passwords with the stored
 * user id and token. handler then finishes the screen on success, sends the user to log in when sc
 * is "1", or shows the server's message. Both handler cases and the not-logged-in branch clear
 * isPulling and dismiss the loading window.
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
 * 修改登录密码
 */
public class PwdEditActivity extends BaseActivity implements View.OnClickListener {

	private ImageView left;
	private TextView right;
	private TextView center;
	private LinearLayout status_bar;
	private TextView phone_TV;
	private EditText oldpwd_ET;
	private EditText pwd_ET;
	private EditText pwd1_ET;
	private Button save_BT;
	private LoadingWindow loadingWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwdedit);
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("修改登录密码");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingWindow = new LoadingWindow(this, left);

		phone_TV = (TextView) findViewById(R.id.phone_TV);
		oldpwd_ET = (EditText) findViewById(R.id.oldpwd_ET);
		pwd_ET = (EditText) findViewById(R.id.pwd_ET);
		pwd1_ET = (EditText) findViewById(R.id.pwd1_ET);
		save_BT = (Button) findViewById(R.id.save_BT);
		save_BT.setOnClickListener(this);
		// The phone number comes from the stored login user and is only displayed.
		phone_TV.setText(Login.getLoginUser(this).getMobilePhone());
	}

	/**
	 * 修改登录密码。未登录时转到登录页，不发请求。
	 */
	private void update() {
		// Without a login the request is skipped: isPulling is cleared, the loading window that
		// onClick showed is dismissed, and the login page opens with type "0".
		if (!Login.isLogin(PwdEditActivity.this)) {
			isPulling = false;
			Intent intent = new Intent(PwdEditActivity.this, LoginActivity.class);
			intent.putExtra("type", "0");
			startActivityWithAnim(intent);
			loadingWindow.dismiss();
		} else {
			business(true, new ApiRequest() {
				@Override
				public GsonRequest Sendrequest(
						HashMap<String, String> params) {
					General t = new General();
					GsonRequest request = new GsonRequest(
							Request.Method.POST,
							ConstantValue.APP_URI + "/user/updatePassword.action",
							new Response.Listener<GsonCall>() {

								@Override
								public void onResponse(GsonCall response) {
									// Replies are dropped when handler is null. sc "200" goes to
									// case 0, and any other status goes to case -1 with the full
									// General.
									if (handler != null) {
										General generc = (General) response;
										if (generc.sc.equals("200")) {
											Message msg = handler.obtainMessage(0);
											msg.obj = generc;
											handler.sendMessage(msg);
										} else {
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
									// Transport errors go to the inherited getErrMsg, not to
									// handler.
									getErrMsg(error);
								}
							}, t, params);
					return request;
				}
			}, getparamMsg(oldpwd_ET.getText().toString().trim(), pwd_ET.getText().toString().trim(), Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
		}
	}

	/**
	 * 得到请求参数
	 */
	private String getparamMsg(String oldPass, String newPass, String userId, String token) {
		// Collects userId, token, oldPass and newPass into one JSON string; if JSONObject throws,
		// an empty string is returned.
		JSONObject jsonObject;
		String str = "";
		try {
			jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("token", token);
			jsonObject.put("oldPass", oldPass);
			jsonObject.put("newPass", newPass);
			str = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 第一条不满足的规则提示并返回 false
	 */
	private boolean check() {
		// The rules run in this order: old password, new password, length, confirmation, then
		// equality. For example, a new password of 5 characters fails the length rule even when
		// the confirmation matches. "abc123" with the confirmation "abc124" passes the length rule
		// but fails equality.
		if (StringUtil.isEmpty(oldpwd_ET.getText().toString())) {
			MsgUtil.showToast(this, "原登录密码不能为空");
			return false;
		}
		if (StringUtil.isEmpty(pwd_ET.getText().toString())) {
			MsgUtil.showToast(this, "新登录密码不能为空");
			return false;
		}
		// Length is counted on the text as typed and must lie between 6 and 20 inclusive, so 6 and
		// 20 pass while 5 and 21 fail.
		if (pwd_ET.getText().length() < 6 || pwd_ET.getText().length() > 20) {
			MsgUtil.showToast(this, "密码不能小于6位大于20位");
			return false;
		}
		if (StringUtil.isEmpty(pwd1_ET.getText().toString())) {
			MsgUtil.showToast(this, "请再次输入密码");
			return false;
		}
		// Exact, case-sensitive comparison of the two new-password fields.
		if (!pwd_ET.getText().toString().equals(pwd1_ET.getText().toString())) {
			MsgUtil.showToast(this, "两次输入密码不一致");
			return false;
		}
		return true;
	}

	@Override
	void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					MsgUtil.showToast(PwdEditActivity.this, "修改登录密码成功");
					isPulling = false;
					loadingWindow.dismiss();
					// On success the screen closes and returns to the one below it.
					finish();
					break;
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					General result = (General) msg.obj;
					// sc "1" means the login must be renewed; other codes show mes.
					if (result.sc.equals("1")) {
						Intent intent1 = new Intent(PwdEditActivity.this, LoginActivity.class);
						intent1.putExtra("type", "0");
						startActivityWithAnim(intent1);
					} else {
						MsgUtil.showToast(PwdEditActivity.this, result.mes);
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
		case R.id.save_BT:
			if (check()) {
				// check runs first, so no request is made and no loading window appears when
				// validation fails.
				loadingWindow.show();
				update();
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
		MobclickAgent.onPageStart("PwdEditActivity");
		MobclickAgent.onResume(this);
		// Clears the shared isResume flag; this screen has nothing to reload.
		if (SXApplication.isResume) {
			SXApplication.isResume = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("PwdEditActivity");
		MobclickAgent.onPause(this);
	}
}
