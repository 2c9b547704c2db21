/*
 * Shows the real-name verification screen, whose mode comes from the "cardType" extra. With "1",
 * the submit button is hidden and query() loads the stored name and ID number into locked fields.
 * With any other value, the user fills in the fields and the button runs check() and then add().
 * Both requests go through business() and report back by posting messages to the handler from
 * initHandler(), which fills or locks the views, finishes with RESULT_OK after a successful
 * submission, or sends the user to login. The isPulling flag set by query() is what lets
 * onWindowFocusChanged() raise the loading window on first display.
 */
package com.lorretro.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lorretro.app.bean.QueryCard;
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

public class CardActivity extends BaseActivity implements OnClickListener {

	private ImageView left;
	private TextView right, center;
	private EditText username_ED, card_ED;
	private Button card_BT;
	private LoadingWindow loadingWindow;
	private LinearLayout status_bar;
	/**
	 * Only the value "1" is tested; any other value leaves the form editable. The extra must be
	 * present, because onCreate() and onResume() call equals() on it.
	 */
	private String cardType;// 1已认证
	/**
	 * Cleared the first time the loading window is shown from onWindowFocusChanged(), so later
	 * focus gains do not show it again.
	 */
	boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat)
			status_bar.setVisibility(View.VISIBLE);
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("实名认证");
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingWindow = new LoadingWindow(this, left);
		username_ED = (EditText) findViewById(R.id.username_TV);
		card_ED = (EditText) findViewById(R.id.card_TV);
		card_BT = (Button) findViewById(R.id.card_BT);
		card_BT.setOnClickListener(this);
		cardType = getIntent().getStringExtra("cardType");
		// The loading window is not shown here; onWindowFocusChanged() shows it once the window
		// gains focus while isPulling is still true.
		if (cardType.equals("1")) {
			card_BT.setVisibility(View.GONE);
			query();
		}
	}

	private void query() {
		// Set before the login check so the focus callback sees a pending load; the login redirect
		// below clears it again.
		isPulling = true;
		// Without a logged-in user there is no userId or token to send, so the login screen opens
		// with type "0" instead of querying.
		if (!Login.isLogin(this)) {
			isPulling = false;
			Intent i = new Intent(CardActivity.this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			business(true, new ApiRequest() {
				public GsonRequest Sendrequest(HashMap<String, String> entity) {
					QueryCard queryCard = new QueryCard();
					GsonRequest req = new GsonRequest(
							Method.POST,
							ConstantValue.APP_URI
									+ "/safeCertified/idcard.action",
							new Response.Listener<GsonCall>() {
								@Override
								public void onResponse(GsonCall gsonCall) {
									// Message 0 carries the whole QueryCard, while -1 carries only
									// its General status, which is the type the -1 case casts to.
									if (handler != null) {
										QueryCard result = (QueryCard) gsonCall;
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
									// Transport failures are passed to getErrMsg() rather than
									// posted as a handler message.
									getErrMsg(error);
								}
							}, queryCard, entity);
					return req;
				}
			}, getparamMsg1(Login.getLoginUser(this).getUserId(), Login
					.getLoginUser(this).getToken()));
		}
	}

	/**
	 * Builds the body by concatenation and then parses and re-serializes it. If a value breaks the
	 * JSON, for example one containing a double quote, the exception is printed and an empty
	 * string is returned.
	 */
	private String getparamMsg1(String userId, String token) {
		String msg = "{\"userId\":\"" + userId + "\",\"token\":\"" + token
				+ "\"}";
		String str = "";
		try {
			str = new JSONObject(msg).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Called only after check() has passed and the loading window is up; both form values are
	 * trimmed before they are sent.
	 */
	private void add() {
		business(true, new ApiRequest() {
			public GsonRequest Sendrequest(HashMap<String, String> entity) {
				General general = new General();
				GsonRequest req = new GsonRequest(Method.POST,
						ConstantValue.APP_URI + "/safeCertified/idcard/add.action" ,
						new Response.Listener<GsonCall>() {
							@Override
							public void onResponse(GsonCall gsonCall) {
								if (handler != null) {
									General result = (General) gsonCall;
									if (result.sc.equals("200")) {
										Message message = handler
												.obtainMessage(1);
										message.obj = result;
										handler.sendMessage(message);
									} else {
										Message message = handler
												.obtainMessage(-1);
										// Here the response itself is the General, so both senders
										// of -1 hand the handler the same type.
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
						}, general, entity);
				return req;
			}
		}, getparamMsg(username_ED.getText().toString().trim(), card_ED
				.getText().toString().trim(), Login.getLoginUser(this)
				.getUserId(), Login.getLoginUser(this).getToken()));

	}

	/**
	 * Unlike getparamMsg1(), this adds values with JSONObject.put(), which escapes them; a null
	 * userId or token becomes the text "null" through String.valueOf.
	 */
	private String getparamMsg(String name, String idCard, String userId,
			String token) {
		JSONObject data = new JSONObject();
		String str = "";
		try {
			data.put("name", name);
			data.put("idCard", idCard);
			data.put("userId", String.valueOf(userId));
			data.put("token", String.valueOf(token));
			str = data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Reports only the first empty field, name before ID number, and returns true only when both
	 * hold text.
	 */
	private boolean check() {
		boolean b = false;
		// 姓名不能为空
		if (StringUtil.isEmpty(username_ED)) {
			MsgUtil.showToast(this, "姓名不能为空");
			// 身份证不能为空
		} else if (StringUtil.isEmpty(card_ED)) {
			MsgUtil.showToast(this, "身份证不能为空");
		} else
			b = true;
		return b;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// isPulling is true only while query() is waiting, so the window appears on first
			// focus only in mode "1" with a request pending.
			if (isFirst && isPulling) {
				if (cardType.equals("1")) {
					isFirst = false;
					loadingWindow.show();
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	void initHandler() {
		// 0: 查询成功, 1: 认证成功, -1: 请求失败
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Every case that ends a request clears isPulling and dismisses the loading
				// window, so the focus callback will not show it again.
				switch (msg.what) {
				case 1:
					isPulling = false;
					loadingWindow.dismiss();
					General obj = (General) msg.obj;
					MsgUtil.showToast(CardActivity.this, "认证成功");
					// RESULT_OK tells the calling screen that verification succeeded before this
					// one closes.
					setResult(RESULT_OK);
					finish();
					break;
				case 0:
					QueryCard queryCard = (QueryCard) msg.obj;
					username_ED.setText(queryCard.name);
					card_ED.setText(queryCard.idCard);
					// The fields are locked so a stored record cannot be edited; the submit button
					// was already hidden in mode "1".
					username_ED.setEnabled(false);
					card_ED.setEnabled(false);
					isPulling = false;
					loadingWindow.dismiss();
					break;
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// Status "1" is handled as a lost login and opens the login screen; any other
					// non-200 status shows the server's message.
					if (g.sc.equals("1")) {
						Intent i = new Intent(CardActivity.this,
								LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
						MsgUtil.showToast(CardActivity.this, g.mes);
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
		case R.id.card_BT:
			if (check()) {
				loadingWindow.show();
				add();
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
		MobclickAgent.onPageStart("CardActivity");
		MobclickAgent.onResume(this);
		// The shared flag is consumed once, so only that resume reloads the record, with the
		// loading window, and only when a stored record is shown.
		if (SXApplication.isResume) {
			SXApplication.isResume = false;
			if (cardType.equals("1")) {
				// Unlike onCreate(), this path shows the loading window directly instead of
				// waiting for a focus change.
				loadingWindow.show();
				card_BT.setVisibility(View.GONE);
				query();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("CardActivity");
		MobclickAgent.onPause(this);
	}

}
