/*
 * Login screen: checks the typed account and password locally, then posts them as JSON to the
 * login endpoint through the base class's business call. The reply comes back to the UI thread on
 * a Handler. On success, the handler registers a push alias for the login name if one is not yet
 * recorded, picks the next screen from the "type" extra, and stores the user. On failure it shows
 * the server message unless the code is "1". The back key and the title's left icon both go to
 * MainActivity with tab "2".
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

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
import com.lorretro.app.util.SharedPreferencesUtil;
import com.lorretro.app.util.StringUtil;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText userName_ET, pwd_ET;
	private Button login_BT;
	private TextView reg_TV, forgetpwd_TV, center;
	private ImageView left;
	private TextView right;
	private LoadingWindow loadingWindow;
	/**
	 * Replaced in onCreate by the launching intent's "type" extra, so that extra must be present.
	 * "0" and "1" pick different routes after login; any other value stores the user but neither
	 * navigates nor finishes.
	 */
	private String type = "0";
	/**
	 * Set in handler case 0 before the alias request is made, because mAliasCallback reads its
	 * login name.
	 */
	public User user;
	private LinearLayout status_bar;
	/**
	 * Clears the recorded alias state, then records true for code 0 and false for every other
	 * code, 6002 included. The handler checks this record before it asks for an alias.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				SharedPreferencesUtil.clearIsAs(LoginActivity.this);
				SharedPreferencesUtil.setisAs(LoginActivity.this, true,
						user.getLoginName());
				break;
			case 6002:
				SharedPreferencesUtil.clearIsAs(LoginActivity.this);
				SharedPreferencesUtil.setisAs(LoginActivity.this, false,
						user.getLoginName());
				break;
			default:
				SharedPreferencesUtil.clearIsAs(LoginActivity.this);
				SharedPreferencesUtil.setisAs(LoginActivity.this, false,
						user.getLoginName());
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		// The status bar spacer shows only when the base class's iskitkat flag is set.
		if(iskitkat){
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("登录");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this, MainActivity.class);
				i.putExtra("tab_type", "2");
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_from_left);
				finish();

			}
		});
		// The loading window is anchored to the title's left icon.
		loadingWindow = new LoadingWindow(this, left);

		type = getIntent().getStringExtra("type");
		// Entering with type "0" resets the stored login flag to false before any attempt is made.
		if (type.equals("0")) {
			SharedPreferencesUtil.setIsLogin(this, false);
		}

		initView();
	}

	private void initView() {
		userName_ET = (EditText) findViewById(R.id.userName_ET);
		pwd_ET = (EditText) findViewById(R.id.pwd_ET);
		login_BT = (Button) findViewById(R.id.login_BT);
		login_BT.setOnClickListener(this);
		reg_TV = (TextView) findViewById(R.id.reg_TV);
		reg_TV.setOnClickListener(this);
		forgetpwd_TV = (TextView) findViewById(R.id.forgetpwd_TV);
		forgetpwd_TV.setOnClickListener(this);
	}

	/**
	 * Parses the reply as User. Status "200" sends message 0 with the User; any other status sends
	 * message -1 with its General part. Transport errors go to getErrMsg instead.
	 */
	private void login() {
		business(true, new ApiRequest() {

			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				// This local User hides the field of the same name and is only handed to the
				// request.
				User user = new User();
				GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI
						+ "/user/login.action", new Response.Listener<GsonCall>() {

					@Override
					public void onResponse(GsonCall gsonCall) {
						// If the handler does not exist yet, the reply is dropped.
						if (handler != null) {
							User result = (User) gsonCall;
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
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						getErrMsg(error);

					}
				}, user, params);

				return req;
			}
		}, getparamMsg(userName_ET.getText().toString(), pwd_ET.getText()
				.toString()));
	}

	/**
	 * For example, "abcdef" and "123456" produce {"loginName":"abcdef","password":"123456"}. If a
	 * JSONException occurs, an empty string is sent instead.
	 */
	private String getparamMsg(String userName, String pwd) {
		String str = "";
		try {
			JSONObject j = new JSONObject();
			j.put("loginName", userName);
			j.put("password", pwd);
			str = j.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Only the first failing rule is shown. Both fields must be 6 to 20 characters long,
	 * inclusive, so 5 characters fail and 20 pass.
	 */
	private boolean check() {
		boolean result = false;
		if (StringUtil.isEmpty(userName_ET)) {
			MsgUtil.showToast(this, "账号不能为空");
		} else if (userName_ET.getText().toString().length() < 6
				|| userName_ET.getText().toString().length() > 20) {
			MsgUtil.showToast(this, "账号不能小于6位大于20位");
		} else if (StringUtil.isEmpty(pwd_ET)) {
			MsgUtil.showToast(this, "密码不能为空");
		} else if (pwd_ET.getText().length() < 6 || pwd_ET.getText().length() > 20) {
			MsgUtil.showToast(this, "密码不能小于6位大于20位");
		} else {
			result = true;
		}
		return result;
	}

	@Override
	void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The loading shown in onClick is closed for every reply that reaches the handler.
				loadingWindow.dismiss();
				switch (msg.what) {
				case 0:
					user = (User) msg.obj;
					// The alias is only requested when none is recorded as set for this login
					// name, so repeat logins avoid a new request.
					if (!SharedPreferencesUtil.getisAs(
							LoginActivity.this.getApplicationContext(),
							user.getLoginName())) {
						JPushInterface.setAliasAndTags(
								LoginActivity.this.getApplicationContext(),
								user.getLoginName(), null, mAliasCallback);
					}
					// Type "1" opens the gesture lock if it is enabled, otherwise the main screen,
					// both on tab "2".
					if (type.equals("1")) {
						if (SharedPreferencesUtil
								.getisMM(LoginActivity.this)) {
							Intent i = new Intent(LoginActivity.this,
									GestureLockActivity.class);
							i.putExtra("tab_type", "2");
							startActivity(i);
						} else {
							Intent i = new Intent(LoginActivity.this,
									MainActivity.class);
							i.putExtra("tab_type", "2");
							startActivity(i);
						}
						overridePendingTransition(
								R.anim.slide_in_from_right,
								R.anim.slide_out_from_left);
						finish();

					} else if (type.equals("0")) {

						// The stored user is still the previous one here, because setLoginUser
						// runs only afterwards. With an empty stored id, the screen just finishes
						// without starting anything.
						if (!Login.getLoginUser(LoginActivity.this)
								.getUserId().equals("")) {

							// For the same user, isResume is set and the gesture lock opens
							// without a tab extra, only if it is enabled. A different user is
							// routed like type "1".
							if (Login.getLoginUser(LoginActivity.this)
									.getUserId().equals(user.getUserId())) {
								SXApplication.isResume = true;
								if (SharedPreferencesUtil
										.getisMM(LoginActivity.this)) {
									Intent i = new Intent(LoginActivity.this,
											GestureLockActivity.class);
									startActivity(i);
								}
							} else {
								if (SharedPreferencesUtil
										.getisMM(LoginActivity.this)) {
									Intent i = new Intent(LoginActivity.this,
											GestureLockActivity.class);
									i.putExtra("tab_type", "2");
									startActivity(i);
								} else {
									Intent i = new Intent(LoginActivity.this,
											MainActivity.class);
									i.putExtra("tab_type", "2");
									startActivity(i);
								}
							}
						}
						overridePendingTransition(
								R.anim.slide_in_from_right,
								R.anim.slide_out_from_left);
						finish();
					}
					// The user is saved last so that the comparison above sees the account that
					// was logged in before.
					SharedPreferencesUtil.setLoginUser(LoginActivity.this,
							(User) msg.obj);

					break;
				case -1:
					General g = (General) msg.obj;
					// Status "1" fails without a toast. Every other failure shows the server's
					// message.
					if (!g.sc.equals("1")) {
						MsgUtil.showToast(LoginActivity.this, g.mes);
					}

					break;
				default:
					break;
				}
			}
		};

	}

	long timeStamp = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_BT:
			// The loading window appears only after local validation passes, so a rejected form
			// starts no request.
			if (check()) {
				loadingWindow.show();
				login();
			}

			break;
		case R.id.reg_TV:
			startActivityWithAnim(RegistActivity.class);
			break;
		case R.id.forgetpwd_TV:
			startActivityWithAnim(ForgetPwdActivity.class);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// An action of 0 is the key press, so the back key is handled once, on press. Other keys
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == 0) {
			Intent i = new Intent(LoginActivity.this, MainActivity.class);
			i.putExtra("tab_type", "2");
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_from_left);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Push and analytics tracking start here and stop in onPause, so the two methods must stay
		// paired.
		JPushInterface.onResume(this);
		// 友盟jar统计
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		// 友盟jar统计
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}
}
