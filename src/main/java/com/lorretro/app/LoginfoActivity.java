/*
 * Shows the logged-in user's account settings screen. It fills in the login name, sets the push
 * and MM switches from SharedPreferencesUtil, and sends the account status request through
 * safeCertified. Network callbacks never touch views directly. They post a Message to the handler
 * built in initHandler: what 1 fills the status rows, 0 completes logout, and -1 either shows the
 * server message or opens LoginActivity. The card and money-password rows open their edit screens
 * only after a status reply has set cardType or moneyPassStat_type. onActivityResult marks those
 * items done when the edit screens return RESULT_OK.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.SafeCertified;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.SharedPreferencesUtil;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginfoActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout status_bar;
	private ImageView left;
	private TextView right;
	private TextView center;
	Button loginout_BT;
	private ToggleButton switchView;
	private ToggleButton switchMMView;

	private TextView name_TV;
	private TextView edit_TV;

	private TextView cardStat_TV;
	private TextView pwd_TV;
	private TextView moneyPassStat_TV;
	private TextView phoneStat_TV;

	private RelativeLayout cardStat_RL;
	private RelativeLayout pwd_RL;
	private RelativeLayout moneyPassStat_RL;
	private LoadingWindow loadingWindow;

	/**
	 * This value is passed to CardActivity as the cardType extra, and onClick ignores taps on the
	 * card row while it is still -1.
	 */
	String cardType = "-1";// 未获取 -1 已认证1 未认证0
	String moneyPassStat_type = "-1";// 未获取 -1 已设1 未设0
	/**
	 * Makes onWindowFocusChanged show the loading window at most once, on the first qualifying
	 * focus gain.
	 */
	boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loginfo_activity);

		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}

		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("账户设置");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Built with left as its anchor view. It must exist before safeCertified runs, because the
		// not-logged-in path dismisses it.
		loadingWindow = new LoadingWindow(this, left);

		loginout_BT = (Button) findViewById(R.id.loginout_BT);
		loginout_BT.setOnClickListener(this);
		switchView = (ToggleButton) findViewById(R.id.switchView);

		// Brings the push service in line with the stored preference each time the screen opens.
		// If the preference is on but push is stopped, push is resumed; if the preference is off
		// but push is running, push is stopped.
		if (SharedPreferencesUtil.getisPush(LoginfoActivity.this)) {
			switchView.setChecked(true);
			if (JPushInterface.isPushStopped(getApplicationContext())) {
				JPushInterface.resumePush(getApplicationContext());
			}
		} else {
			switchView.setChecked(false);
			if (!JPushInterface.isPushStopped(getApplicationContext())) {
				JPushInterface.stopPush(getApplicationContext());
			}
		}

		switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// CompoundButton only notifies listeners when the checked state actually changes,
				// so setting the same value here does not call this listener again.
				switchView.setChecked(isChecked);
				if (isChecked) {
					if (JPushInterface.isPushStopped(getApplicationContext())) {
						JPushInterface.resumePush(getApplicationContext());
					}
					// The choice is stored so that the next onCreate restores both the switch and
					// the push state.
					SharedPreferencesUtil.setisPush(getApplicationContext(),
							true);
				} else {
					if (!JPushInterface.isPushStopped(getApplicationContext())) {
						JPushInterface.stopPush(getApplicationContext());
					}
					SharedPreferencesUtil.setisPush(getApplicationContext(),
							false);
				}
			}
		});

		switchMMView = (ToggleButton) findViewById(R.id.switchMMView);
		// The stored value is applied before the listener is attached below, so neither of these
		// setChecked calls writes back to preferences.
		switchMMView.setChecked(false);

		if (SharedPreferencesUtil.getisMM(LoginfoActivity.this)) {
			switchMMView.setChecked(true);
		} else {
			switchMMView.setChecked(false);
		}
		switchMMView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				switchMMView.setChecked(isChecked);
				if (isChecked) {
					SharedPreferencesUtil.setisMM(getApplicationContext(), true);
				} else {
					SharedPreferencesUtil.setisMM(getApplicationContext(),
							false);
				}
			}
		});

		name_TV = (TextView) findViewById(R.id.name_TV);
		// Shows the locally stored login name at once; case 1 of the handler sets it again after
		// the server replies.
		name_TV.setText(Login.getLoginUser(this).getLoginName());
		edit_TV = (TextView) findViewById(R.id.edit_TV);
		edit_TV.setOnClickListener(this);

		cardStat_TV = (TextView) findViewById(R.id.cardStat_TV);
		pwd_TV = (TextView) findViewById(R.id.pwd_TV);
		moneyPassStat_TV = (TextView) findViewById(R.id.moneyPassStat_TV);
		phoneStat_TV = (TextView) findViewById(R.id.phoneStat_TV);

		cardStat_RL = (RelativeLayout) findViewById(R.id.cardStat_RL);
		pwd_RL = (RelativeLayout) findViewById(R.id.pwd_RL);
		moneyPassStat_RL = (RelativeLayout) findViewById(R.id.moneyPassStat_RL);

		cardStat_RL.setOnClickListener(this);
		pwd_RL.setOnClickListener(this);
		moneyPassStat_RL.setOnClickListener(this);

		// Starts the first status fetch. Until case 1 arrives, the status rows keep their layout
		// defaults and the guarded rows ignore taps.
		safeCertified();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Shows the loading window on the first focus gain, and only while isPulling is set and a
		// user is logged in. isFirst blocks a second show when focus returns later.
		if (hasFocus && isFirst && isPulling && Login.isLogin(this)) {
			isFirst = false;
			loadingWindow.show();
		}
	}

	// 获取账户信息
	private void safeCertified() {
		// With no login, no request is sent. Instead this clears isPulling, opens LoginActivity
		// with type "0" and dismisses the loading window.
		if (!Login.isLogin(this)) {
			isPulling = false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			// Builds a POST to APP_URI plus /safeCertified/index.action whose reply is parsed into
			// a SafeCertified. The JSON string from getparamMsg is handed to business as the
			// params argument.
			business(true, new ApiRequest() {
				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					final SafeCertified safeCertified = new SafeCertified();
					GsonRequest req = new GsonRequest(
							Request.Method.POST,
							new StringBuilder().append(ConstantValue.APP_URI)
									.append("/safeCertified/index.action")
									.toString(),
							new Response.Listener<GsonCall>() {

								@Override
								public void onResponse(GsonCall gsonCall) {
									// A null handler drops the reply. An sc of "200" posts what 1
									// with the whole result. Any other sc posts what -1 with only
									// the general part, because case -1 of the handler casts obj
									// to General.
									if (handler != null) {
										SafeCertified result = (SafeCertified) gsonCall;
										if (result.general.sc
												.equals("200")) {
											Message message = handler
													.obtainMessage(1);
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
							// Transport errors go to getErrMsg rather than to the handler.
							getErrMsg(error);
						}
					}, safeCertified, params);
					return req;
				}
			}, getparamMsg(Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
		}
	}

	private void logout() {
		// Sends a POST to /user/logout.action with the same userId and token body. An sc of "200"
		// posts what 0; any other sc posts what -1 with the General reply itself.
		business(true, new ApiRequest() {
			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				final General general = new General();
				GsonRequest req = new GsonRequest(
						Request.Method.POST,
						new StringBuilder().append(ConstantValue.APP_URI)
								.append("/user/logout.action").toString(),
						new Response.Listener<GsonCall>() {
							@Override
							public void onResponse(GsonCall gsonCall) {
								if (handler != null) {
									General result = (General) gsonCall;
									if (result.sc
											.equals("200")) {
										Message message = handler
												.obtainMessage(0);
										message.obj = result;
										handler.sendMessage(message);
									} else {
										Message message = handler
												.obtainMessage(-1);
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
			}
		}, getparamMsg(Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
	}

	/**
	 * Builds a JSON object holding userId and token, each passed through String.valueOf, so a null
	 * becomes the text "null". For example, userId "42" and token "abc" give an object with those
	 * two string fields. On JSONException the initial empty string is returned.
	 */
	private String getparamMsg(String userId, String token) {
		String str = "";
		try {
			JSONObject json = new JSONObject();
			json.put("userId", String.valueOf(userId));
			json.put("token", String.valueOf(token));
			str = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;

	}

	@Override
	void initHandler() {

		// The no-argument Handler binds to the looper of the thread that calls initHandler. The
		// views below are therefore updated on that thread, not in the Volley callbacks.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Broadcasts the "logout" action and calls Login.logOut before clearing the
					// loading state and closing this screen.
					sendBroadcast(new Intent("logout"));
					Login.logOut(LoginfoActivity.this);
					isPulling = false;
					loadingWindow.dismiss();
					finish();
					break;
				case 1:
					SafeCertified result = (SafeCertified) msg.obj;
					name_TV.setText(Login
							.getLoginUser(LoginfoActivity.this).getLoginName());
					// Any cardStat other than "1" counts as not certified. This sets cardType to
					// "0", which still unlocks the card row in onClick.
					if (result.cardStat.equals("1")) {
						cardType = "1";
						cardStat_TV.setText("已认证");
					} else {
						cardType = "0";
						cardStat_TV.setText("未认证");
					}
					pwd_TV.setText("可修改");
					// The same rule applies here: only "1" counts as set, and any other value
					// records "0".
					if (result.moneyPassStat.equals("1")) {
						moneyPassStat_TV.setText("已设置");
						moneyPassStat_type = "1";
					} else {
						moneyPassStat_TV.setText("未设置");
						moneyPassStat_type = "0";
					}
					phoneStat_TV.setText(result.mobilePhone);
					isPulling = false;
					loadingWindow.dismiss();
					break;
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// Both outcomes clear the loading state first. An sc of "1" sends the user to
					// LoginActivity with type "0"; any other code shows its mes text as a toast.
					if (g.sc.equals("1")) {
						Intent i = new Intent(LoginfoActivity.this,
								LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
						MsgUtil.showToast(LoginfoActivity.this, g.mes);
					}
					break;

				}
			};
		};

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cardStat_RL:
			// Ignored until a status reply has set cardType. Request code 1 ties CardActivity's
			// result to the first branch of onActivityResult.
			if (!cardType.equals("-1")) {
				Intent i = new Intent(this, CardActivity.class);
				i.putExtra("cardType", cardType);
				startActivityForResult(i, 1);
			}
			break;
		case R.id.pwd_RL:
			startActivityWithAnim(PwdEditActivity.class);
			break;
		case R.id.moneyPassStat_RL:
			// Ignored while the status is unknown. Request code 2 routes MoneyPassEditActivity's
			// result to the second branch of onActivityResult.
			if (!moneyPassStat_type.equals("-1")) {
				Intent intent = new Intent(this,
						MoneyPassEditActivity.class);
				intent.putExtra("moneyPassStat_type",
						moneyPassStat_type);
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.edit_TV:
			Intent i = new Intent(this, GestureLockActivity.class);
			i.putExtra("tab_type", "1");
			startActivityWithAnim(i);
			break;
		case R.id.loginout_BT:
			// The loading window stays visible until case 0 or case -1 of the handler dismisses
			// it.
			loadingWindow.show();
			logout();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK changes anything. Request 1 marks the card certified and request 2 marks
		// the money password set, both locally and without asking the server again.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			cardType = "1";
			cardStat_TV.setText("已认证");
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			moneyPassStat_type = "1";
			moneyPassStat_TV.setText("已设置");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("LoginfoActivity");
		MobclickAgent.onResume(this);

		// The shared isResume flag is cleared before use, so one setting triggers exactly one
		// refetch, with the loading window shown.
		if (SXApplication.isResume) {
			SXApplication.isResume = false;
			loadingWindow.show();
			safeCertified();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("LoginfoActivity");
		MobclickAgent.onPause(this);
	}

}
