/*
 * Runs the investment screen for one bid: it loads the bid's details, keeps an estimated return in
 * step with the typed amount, and walks the user through coupon selection, confirmation and the
 * invest call. Each network reply becomes a numbered Message for the handler built in initHandler,
 * which updates the views and picks the next step: 0 is details, 1 invest success, 2 and 5 the two
 * coupon lists, 3 the charge-account status, 4 the estimate and -1 a non-200 reply. investDetail
 * stays null until the first details reply, and the estimate, check() and the button handlers wait
 * for it. The screen also exchanges broadcasts with nearby screens: it reloads on "investActivity"
 * and reports investSuc on "detailActivity" when it closes.
 */
package com.lorretro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorretro.app.bean.ChargeIndex;
import com.lorretro.app.bean.Dkq;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.Hb;
import com.lorretro.app.bean.HbSel;
import com.lorretro.app.bean.InvestDetails;
import com.lorretro.app.bean.ProjectSy;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.StringUtil;
import com.lorretro.app.widget.CommonPopWindow;
import com.lorretro.app.widget.InvestSucPopWindow;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InvestActivity extends BaseActivity implements OnClickListener {
	private LinearLayout status_bar;
	private ImageView left;
	private TextView center, right;
	private LoadingWindow loadingWindow;
	private TextView charge_TV;
	/**
	 * Null until the first code-0 reply; until then check() returns false and the text watcher and
	 * button handlers do nothing.
	 */
	InvestDetails investDetail;
	/**
	 * Endpoint paths chosen in onCreate from the "type" extra and appended to
	 * ConstantValue.APP_URI; they stay empty for a type other than "2" or "0".
	 */
	String url = "", invest_url = "";
	private Button invest_BT;
	private CommonPopWindow isAuthPopWindow, isBoundPhonePopWindow,
			isHuiChaoPopWindow, investWindow;
	private InvestSucPopWindow investSucWindow;
	/**
	 * Read once in onCreate from the launching intent; onNewIntent does not read them again.
	 * status_url is fetched by bidStatus after a success.
	 */
	private String id, type, status_url;
	private ChargeIndex chargeIndex;
	/**
	 * Filled by codes 2 and 5 and handed on to the selection screens, which case 5 picks between.
	 */
	private ArrayList<Hb.HbBean> hblist;
	private ArrayList<Dkq.DkqBean> dkqlist;
	/**
	 * Reported to "detailActivity" listeners by onBackPressed; set by code 1 and overwritten by
	 * each "investActivity" broadcast.
	 */
	private boolean investSuc = false;
	private TextView title_TV, balance_TV, all_TV, residueAmount_TV, rate_TV,
			loanPeriod_TV, obtainPrice_TV;
	private EditText money_ET;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		loadingWindow.show();
		investDetails();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invest);
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("投资详情");
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		loadingWindow = new LoadingWindow(this, left);
		right.setTextSize(17);
		right.setOnClickListener(this);
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		status_url = getIntent().getStringExtra("status_url");
		invest_BT = (Button) findViewById(R.id.invest_BT);
		invest_BT.setOnClickListener(this);
		charge_TV = (TextView) findViewById(R.id.charge_TV);
		charge_TV.setOnClickListener(this);
		title_TV = (TextView) findViewById(R.id.title_TV);
		balance_TV = (TextView) findViewById(R.id.balance_TV);
		all_TV = (TextView) findViewById(R.id.all_TV);
		all_TV.setOnClickListener(this);
		residueAmount_TV = (TextView) findViewById(R.id.residueAmount_TV);
		rate_TV = (TextView) findViewById(R.id.rate_TV);
		loanPeriod_TV = (TextView) findViewById(R.id.loanPeriod_TV);
		money_ET = (EditText) findViewById(R.id.money_ET);
		obtainPrice_TV = (TextView) findViewById(R.id.obtainPrice_TV);
		money_ET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Each edit, including the fill from all_TV, asks the server for a fresh estimate;
			// clearing the field resets the figure locally without a request.
			@Override
			public void afterTextChanged(Editable arg0) {
				if (investDetail != null) {
					if (!StringUtil.isEmpty(money_ET.getText().toString())) {
						getProjectSy(money_ET.getText().toString());
					} else {
						obtainPrice_TV.setText("0.00元");
					}
				}
			}
		});
		// type is dereferenced here, so the "type" extra must be present; only "2" and "0" set the
		// endpoints.
		if (type.equals("2")) {
			url = "/financing/experienceInvestDetails.action";
			invest_url = "/financing/experienceInvest.action";
		} else if (type.equals("0")) {
			url = "/financing/investDetails.action";
			invest_url = "/financing/invest.action";
		}
		// Starts the first load without showing the loading window; onWindowFocusChanged shows it
		// once the window has focus if isPulling is still true.
		investDetails();
		// 未认证的弹出框
		isAuthPopWindow = new CommonPopWindow(InvestActivity.this, left, false,
				"提现需要身份认证");
		// Each prerequisite popup closes on button 1 and on button 2 opens the screen for the
		// missing step; case 3 decides which one appears.
		isAuthPopWindow.btn2.setText("去认证");
		isAuthPopWindow.setBtn1(1);
		isAuthPopWindow.setSureClickLinstener1(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isAuthPopWindow.dismiss();
			}
		});
		isAuthPopWindow.setSureClickLinstener2(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isAuthPopWindow.dismiss();
				Intent i1 = new Intent(InvestActivity.this, CardActivity.class);
				i1.putExtra("cardType", "0");
				startActivityWithAnim(i1);
			}
		});
		// 未绑定手机号的弹出框
		isBoundPhonePopWindow = new CommonPopWindow(InvestActivity.this, left,
				false, "请先绑定手机号");
		isBoundPhonePopWindow.btn2.setText("去绑定");
		isBoundPhonePopWindow.setBtn1(1);
		isBoundPhonePopWindow.setSureClickLinstener1(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isBoundPhonePopWindow.dismiss();
			}
		});
		isBoundPhonePopWindow.setSureClickLinstener2(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isBoundPhonePopWindow.dismiss();
				Intent i1 = new Intent(InvestActivity.this, BindPhoneActivity.class);
				startActivityWithAnim(i1);
			}
		});
		// 汇潮第三方托管账户
		isHuiChaoPopWindow = new CommonPopWindow(InvestActivity.this, left,
				false, "投资需要在第三方托管平台上进行注册，请先注册第三方托管");
		isHuiChaoPopWindow.btn2.setText("去注册");
		isHuiChaoPopWindow.setBtn1(1);
		isHuiChaoPopWindow.setSureClickLinstener1(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isHuiChaoPopWindow.dismiss();
			}
		});
		isHuiChaoPopWindow.setSureClickLinstener2(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isHuiChaoPopWindow.dismiss();
				Intent intent_html = new Intent(InvestActivity.this,
						HtmlActivity.class);
				intent_html.putExtra("text", "汇潮支付");
				// Builds the third-party account page address from the logged-in user's id and
				// token and opens it for a result with request code 0.
				intent_html.putExtra("url", ConstantValue.APP_URI
						+ "/account/openAccount.action?userId="
						+ Login.getLoginUser(InvestActivity.this).getUserId()
						+ "&token="
						+ Login.getLoginUser(InvestActivity.this).getToken()
						+ "&retType=inVest_regist");
				startActivityForResult(intent_html, 0);
			}
		});
		// 确认投资弹出框
		investWindow = new CommonPopWindow(InvestActivity.this, left, false);
		// The confirm popup gets its text from show() just before it appears; its button 2 is the
		// only place that calls invest().
		investWindow.setBtn1(1);
		investWindow.setSureClickLinstener1(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				investWindow.dismiss();

			}
		});
		investWindow.setSureClickLinstener2(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				investWindow.dismiss();
				loadingWindow.show();
				invest();
			}
		});
		// Registered once, until onDestroy: the coupon and red-packet screens send it while this
		// one is paused.
		IntentFilter filter = new IntentFilter();
		filter.addAction("investActivity");
		registerReceiver(investReceiver, filter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 预估收益
	 * 
	 * @param creditPrice
	 */
	private void getProjectSy(final String creditPrice) {
		// A reply for an amount the field no longer holds is dropped, as a newer request is out.
		// Failures and non-200 replies go to case -1, which clears isPulling and shows why.
		isPulling = true;
		// params is the shared field, replaced on each call, so only bidId and creditPrice are
		// sent; unlike the other calls this one goes straight to the request queue without
		// business().
		params = new HashMap<>();
		params.put("bidId", id);
		params.put("creditPrice", creditPrice);

		final ProjectSy projectSy = new ProjectSy();
		GsonRequest req = new GsonRequest(
				Request.Method.POST,
				ConstantValue.APP_URI + "/account/getProjectSy.action",
				new Response.Listener<GsonCall>() {
					@Override
					public void onResponse(GsonCall gsonCall) {
						if (handler != null
								&& creditPrice.equals(money_ET.getText().toString())) {
							ProjectSy result = (ProjectSy) gsonCall;
							if (result.general.sc.equals("200")) {
								Message message = handler.obtainMessage(4);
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
				}, projectSy, params);
		req.setRetryPolicy(GsonRequest.getDefaultRetryPolicy());
		SXApplication.getInstance().addToRequestQueue(req);
	}

	/**
	 * Builds the JSON by string concatenation and round-trips it through JSONObject; a value
	 * holding a quote or backslash that breaks the syntax makes it print the JSONException and
	 * return an empty string. getparamMsg1, getparamMsg2 and the two-argument overload work the
	 * same way.
	 */
	private String getparamMsg(String id, String userId, String token) {
		String msg = "{\"id\":\"" + id + "\",\"userId\":\"" + userId
				+ "\",\"token\":\"" + token + "\"}";
		String str = "";
		try {
			str = new JSONObject(msg).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	// 获取投资标详细信息
	private void investDetails() {
		// Without a login no request is sent: isPulling is cleared, the login screen opens with
		// type "0" and the loading window closes. getHbList, getDkList and chargeIndex open with
		// the same guard.
		if (!Login.isLogin(this)) {
			isPulling = false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			// The ApiRequest only builds the GsonRequest handed to business(); a 200 reply becomes
			// code 0, any other status code -1 carrying the reply's general block.
			business(true, new ApiRequest() {

				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					final InvestDetails investDetails = new InvestDetails();
					GsonRequest req = new GsonRequest(
							Request.Method.POST,
							ConstantValue.APP_URI + url,
							new Response.Listener<GsonCall>() {
								@Override
								public void onResponse(GsonCall gsonCall) {
									// While handler is null the reply is dropped; only the
									// coupon-list replies create the handler themselves.
									if (handler != null) {
										InvestDetails result = (InvestDetails) gsonCall;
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
							}, investDetails, params);
					return req;
				}
			}, getparamMsg(id, Login.getLoginUser(this).getUserId(), Login
					.getLoginUser(this).getToken()));
		}
	}

	// 投资
	private void invest() {
		// Has no login check, as it runs only from the confirm popup after details have loaded.
		// The amount is read trimmed when the request is built.
		business(true, new ApiRequest() {
			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				final General general = new General();
				GsonRequest req = new GsonRequest(
						Request.Method.POST,
						ConstantValue.APP_URI + invest_url,
						new Response.Listener<GsonCall>() {
							@Override
							public void onResponse(GsonCall gsonCall) {
								if (handler != null) {
									General result = (General) gsonCall;
									// This reply is a General itself, so the whole object goes to
									// -1 on failure rather than a nested general block.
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
			}
		}, getparamMsg1(money_ET.getText().toString().trim(), id, Login
				.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
	}

	private String getparamMsg1(String money, String id, String userId,
			String token) {
		String msg = "{\"money\":\"" + money + "\",\"id\":\"" + id
				+ "\",\"userId\":\"" + userId + "\",\"token\":\"" + token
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
	 * Returns true only when the amount is present, at least 100 and not above the balance, and
	 * each failed rule shows its own toast. Example: 80 fails the minimum; 150 against a balance
	 * of "120.00" fails the balance test; with investDetail still null it returns false without a
	 * toast.
	 */
	private boolean check() {// 确认信息
		boolean isCheck = false;
		if (StringUtil.isEmpty(money_ET)) {
			MsgUtil.showToast(InvestActivity.this, "金额不能为空!");
		} else if (Float.parseFloat(money_ET.getText().toString().trim()) < 100) {
			MsgUtil.showToast(InvestActivity.this, "金额不能小于100元!");
		} else {
			if (investDetail != null) {
				if (Float.parseFloat(investDetail.balance) < Float
						.parseFloat(money_ET.getText().toString().trim())) {
					MsgUtil.showToast(InvestActivity.this, "余额不足!");
				} else {
					isCheck = true;
				}
			}
		}
		return isCheck;
	}

	/**
	 * Lets onWindowFocusChanged show the loading window at most once; it is cleared only on a
	 * focus gain while isPulling is true.
	 */
	boolean isFirst = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Covers a load started in onCreate, which does not show the loading window itself.
		if (hasFocus) {
			if (isFirst) {
				if (isPulling) {
					isFirst = false;
					loadingWindow.show();
				}
			}
		}
	}

	/**
	 * Builds the handler all replies are routed through, so view changes run on the looper of the
	 * thread that calls this; the coupon-list replies call it when handler is still null.
	 */
	void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					investDetail = (InvestDetails) msg.obj;
					title_TV.setText(investDetail.title);
					balance_TV.setText(investDetail.balance + "元");
					rate_TV.setText(investDetail.rate + "%");
					loanPeriod_TV.setText(investDetail.loanPeriod);
					residueAmount_TV.setText(investDetail.residueAmount + "元");
					// For type "0", a named investor other than the logged-in user marks a
					// reserved bid: the button is greyed and disabled. An empty name or the text
					// "null" counts as no name, and nothing here enables the button again.
					if (investDetail.investName != null) {
						if (type.equals("0")) {
							if (!investDetail.investName.equals("")) {
								if (!investDetail.investName.equals("null")) {
									if (!investDetail.investName
											.equals(Login.getLoginUser(
													InvestActivity.this)
													.getLoginName())) {
										invest_BT.setEnabled(false);
										invest_BT.setText("仅预约用户可投");
										invest_BT
												.setBackgroundResource(R.drawable.gray_btn);
									}
								}
							}
						}
					}
					isPulling = false;
					loadingWindow.dismiss();
					break;
				case 1:
					// Once set, investSuc stays true for this screen and is reported by
					// onBackPressed.
					investSuc = true;
					// 投资成功弹出框
					investSucWindow = new InvestSucPopWindow(
							InvestActivity.this, left, false, "恭喜您已成功投资("
									+ investDetail.title + "),投资金额为￥"
									+ money_ET.getText().toString().trim() + "元");
					// Button 1 checks the bid again through bidStatus; button 2 opens the record
					// list for type "2" or the creditor list for type "0", both with back_type
					// "0".
					investSucWindow.setSureClickLinstener1(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							investSucWindow.dismiss();
							loadingWindow.show();
							bidStatus();
						}
					});
					investSucWindow.setSureClickLinstener2(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							investSucWindow.dismiss();
							if (type.equals("2")) {
								Intent intent = new Intent(InvestActivity.this,
										BidRecordlistActivity.class);
								intent.putExtra("back_type", "0");
								startActivityWithAnim(intent);
							} else if (type.equals("0")) {
								Intent intent = new Intent(InvestActivity.this,
										MainCreditorListActivity.class);
								intent.putExtra("back_type", "0");
								startActivityWithAnim(intent);
							}
						}
					});
					investSucWindow.show();
					isPulling = false;
					loadingWindow.dismiss();
					break;
				case 2:
					// The hb list alone does not decide the route; the dk list is fetched next and
					// case 5 decides using both.
					hblist = (ArrayList<Hb.HbBean>) msg.obj;
					getDkList(true);
					break;
				case 3:
					loadingWindow.dismiss();
					isPulling = false;
					chargeIndex = (ChargeIndex) msg.obj;
					// Checks run in a fixed order and only the first missing prerequisite is
					// shown: phone binding, then identity card, then the third-party account. When
					// all are in place the charge screen opens with request code 3.
					if (chargeIndex.phoneStat.equals("0")) {

						isBoundPhonePopWindow.show();
					} else if (chargeIndex.cardStat.equals("0")) {

						isAuthPopWindow.show();
					} else if (chargeIndex.isParty.equals("0")) {

						isHuiChaoPopWindow.show();
					} else {
						Intent it = new Intent(InvestActivity.this,
								ChargeActivity.class);
						it.putExtra("charge", chargeIndex);
						it.putExtra("from", "invest");
						startActivityForResult(it, 3);
					}
					break;
				case 4:
					isPulling = false;
					// A reply for an amount the field no longer holds (also a cleared field) is
					// dropped in getProjectSy. An empty field keeps 0.00元 instead of a figure.
					if (!StringUtil.isEmpty(money_ET.getText().toString())) {
						ProjectSy result = (ProjectSy) msg.obj;
						obtainPrice_TV.setText(result.obtainPrice + "元");
					} else {
						obtainPrice_TV.setText("0.00元");
					}
					break;
				case 5:
					isPulling = false;
					loadingWindow.dismiss();
					dkqlist = (ArrayList<Dkq.DkqBean>) msg.obj;
					// Any hb entry opens HbSelActivity with both lists; otherwise a non-empty dk
					// list opens DkqSelActivity with an empty hbId; otherwise no coupon applies
					// and the confirm popup opens at once. Each route passes id, title, the
					// trimmed amount and status_url.
					if (hblist.size() > 0) {
						Intent i = new Intent(InvestActivity.this, HbSelActivity.class);// 跳转到选择优惠劵页面
						i.putExtra("hblist", hblist);
						i.putExtra("dkqlist", dkqlist);
						i.putExtra("id", id);
						i.putExtra("title", investDetail.title);
						i.putExtra("money", money_ET.getText().toString().trim());
						i.putExtra("status_url", status_url);
						startActivityWithAnim(i);
					} else if (dkqlist != null) {
						if (dkqlist.size() > 0) {
							Intent i = new Intent(InvestActivity.this, DkqSelActivity.class);
							i.putExtra("dkqlist", dkqlist);
							i.putExtra("id", id);
							i.putExtra("hbId", "");
							i.putExtra("title", investDetail.title);
							i.putExtra("money", money_ET.getText().toString().trim());
							i.putExtra("status_url", status_url);
							startActivityWithAnim(i);
						} else {
							show();
						}
					} else {
						show();
					}
					break;
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					// Every -1 message carries a General; sc "1" sends the user to log in, any
					// other code shows the server's mes as a toast.
					General g = (General) msg.obj;
					if (g.sc.equals("1")) {
						Intent intent = new Intent(InvestActivity.this,
								LoginActivity.class);
						intent.putExtra("type", "0");
						startActivityWithAnim(intent);
					} else {
						MsgUtil.showToast(InvestActivity.this, g.mes);
					}
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invest_BT:
			if (investDetail != null) {
				if (check()) {
					// 立即投资
					if (type.equals("0")) {
						loadingWindow.show();
						getHbList(true);
					} else {
						show();
					}
				}
			}
			break;

		case R.id.all_TV:
			if (investDetail != null) {
				// Fills the smaller of balance and remaining amount, cut to whole units. Example:
				// balance "523.80" and remaining "300.00" give "300"; balance "250.90" and
				// remaining "1000.00" give "250". Equal values take the else branch with the same
				// result.
				if (Float.parseFloat(investDetail.balance) > Float
						.parseFloat(investDetail.residueAmount)) {
					money_ET.setText(""
							+ (int) Float.parseFloat(investDetail.residueAmount));
				} else {
					money_ET.setText(""
							+ (int) Float.parseFloat(investDetail.balance));
				}
			}
			break;
		case R.id.charge_TV:
			if (investDetail != null) {
				loadingWindow.show();
				chargeIndex();
			}
			break;
		default:
			break;
		}
	}

	// 充值账户首页接口
	private void chargeIndex() {
		if (!Login.isLogin(this)) {
			isPulling = false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			// Sends only user id and token; a 200 reply becomes code 3.
			business(true, new ApiRequest() {

				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					final ChargeIndex chargeIndex = new ChargeIndex();
					GsonRequest req = new GsonRequest(
							Request.Method.POST,
							ConstantValue.APP_URI
									+ "/account/chargeIndex.action",
							new Response.Listener<GsonCall>() {
								@Override
								public void onResponse(GsonCall gsonCall) {
									if (handler != null) {
										ChargeIndex result = (ChargeIndex) gsonCall;
										if (result.general.sc.equals("200")) {
											Message message = handler.obtainMessage(3);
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
							}, chargeIndex, params);
					return req;
				}
			}, getparamMsg(Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
		}
	}

	private String getparamMsg(String userId, String token) {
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
	 * Dereferences investDetail, so it runs only after a details reply; the text shows the bid
	 * title and the trimmed amount.
	 */
	public void show() {
		investWindow.setText("您是否确认投资(" + investDetail.title + "),投资金额为￥"
				+ money_ET.getText().toString().trim() + "元");
		investWindow.show();
	}

	/**
	 * With isreflush the old list is emptied in place before the request. The bid id and trimmed
	 * amount, sent as "ranges", go with the user id and token.
	 */
	private void getHbList(boolean isreflush) {
		if (isreflush) {
			if (hblist != null) {
				hblist.clear();
			}
		}
		if (!Login.isLogin(this)) {
			isPulling = false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			business(true, new ApiRequest() {

				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					final HbSel hbsel = new HbSel();
					GsonRequest req = new GsonRequest(
							Request.Method.POST,
							ConstantValue.APP_URI + "/account/getHbList.action",
							new Response.Listener<GsonCall>() {
								@Override
								public void onResponse(GsonCall gsonCall) {
									// Creates the handler if it is missing, so the chain from case
									// 2 on to case 5 still runs.
									if (handler == null)
										initHandler();
									HbSel result = (HbSel) gsonCall;
									if (result.general.sc.equals("200")) {
										Message message = handler.obtainMessage(2);
										message.obj = result.list;
										handler.sendMessage(message);
									} else {
										Message message = handler.obtainMessage(-1);
										message.obj = result.general;
										handler.sendMessage(message);
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									getErrMsg(error);
								}
							}, hbsel, params);
					return req;
				}
			},
			getparamMsg2(id, money_ET.getText().toString().trim(), Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
		}
	}


	private String getparamMsg2(String bid, String ranges, String userId,String token) {
		String msg = "{\"bid\":\"" + bid + "\",\"ranges\":\"" + ranges
				+ "\",\"userId\":\"" + userId + "\",\"token\":\"" + token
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
	 * Reached from case 2 with the same parameters as getHbList; a 200 reply becomes code 5.
	 */
	private void getDkList(boolean isreflush) {
		if (isreflush) {
			if (dkqlist != null) {
				dkqlist.clear();
			}
		}
		if (!Login.isLogin(this)) {
			isPulling = false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			business(true, new ApiRequest() {

				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					final Dkq dkq = new Dkq();
					GsonRequest req = new GsonRequest(
							Request.Method.POST,
							ConstantValue.APP_URI + "/account/getDkList.action",
							new Response.Listener<GsonCall>() {
								@Override
								public void onResponse(GsonCall gsonCall) {
									if (handler == null)
										initHandler();
									Dkq result = (Dkq) gsonCall;
									if (result.general.sc.equals("200")) {
										Message message = handler.obtainMessage(5);
										message.obj = result.list;
										handler.sendMessage(message);
									} else {
										Message message = handler.obtainMessage(-1);
										message.obj = result.general;
										handler.sendMessage(message);
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									getErrMsg(error);
								}
							}, dkq, params);
					return req;
				}
			}, getparamMsg2(id, money_ET.getText().toString().trim(), Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
		}
	}
	
	/**
	 * Fetches status_url as plain text after a success to learn whether the bid still takes money.
	 * The exact text "立即投资" means it does: the amount and estimate are reset and the details
	 * reloaded for another round. Any other text closes the screen through onBackPressed, which
	 * reports the success.
	 */
	private void bidStatus() {
		isPulling = true;
		StringRequest stringRequest = new StringRequest(status_url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String status) {
						if(status.equals("立即投资")){
							money_ET.setText("");
							obtainPrice_TV.setText("0.00元");
							loadingWindow.show();
							investDetails();
						}else{
							isPulling = false;
							loadingWindow.dismiss();
							onBackPressed();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						isPulling = false;
						getErrMsg(error);
					}
				});
		stringRequest.setRetryPolicy(GsonRequest.getDefaultRetryPolicy());
		SXApplication.getInstance().addToRequestQueue(stringRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(InvestActivity.this);
		MobclickAgent.onPageStart("InvestActivity");
		MobclickAgent.onResume(this);
		// SXApplication.isResume is a shared flag; clearing it here makes the reload happen once
		// each time it is set.
		if (SXApplication.isResume) {
			loadingWindow.show();
			SXApplication.isResume = false;
			investDetails();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(InvestActivity.this);
		MobclickAgent.onPageEnd("InvestActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered; the exception is ignored so
		// onDestroy still completes.
		try {
			unregisterReceiver(investReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Listens for the "investActivity" broadcast. When its "invsertsuc" extra is true, the amount
	 * and estimate are cleared and the details reloaded.
	 */
	BroadcastReceiver investReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("investActivity")) {
				// investSuc takes the extra's value even when it is false, so a broadcast without
				// the success flag clears an earlier success before onBackPressed reports it.
				investSuc = intent.getBooleanExtra("invsertsuc", false);
				if (investSuc) {
					investSuc = intent.getBooleanExtra("invsertsuc", false);
					money_ET.setText("");
					obtainPrice_TV.setText("0.00元");
					loadingWindow.show();
					investDetails();
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Reports investSuc to the "detailActivity" listeners before the screen finishes.
		Intent i = new Intent("detailActivity");
		i.putExtra("invsertsuc", investSuc);
		sendBroadcast(i);
		super.onBackPressed();
	}
}
