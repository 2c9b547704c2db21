/*
 * Runs the recharge screen: the "charge" extra supplies the fee rate, fee cap, per-transaction
 * limits and balance, and the "from" extra picks which return type the server is told. As the user
 * types, a TextWatcher previews the fee and the amount left after it, and clears any input above
 * the maximum. The save button runs check() and then opChargeApply(), whose reply reaches the
 * handler from initHandler(). On success the handler opens HtmlActivity on the returned link; on
 * failure it shows the server message or opens login.
 */
package com.lorretro.app;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.bean.ChargeIndex;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.OpChargeApply;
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

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends BaseActivity {

	private ImageView left;
	private TextView right, center, poundage_TV, total_TV, balance_TV;
	private Button save_BT;
	private EditText charge_ET;
	private LoadingWindow loadingWindow;
	/**
	 * rate and max_poundage are read once from the charge extra in onCreate(); in holds the last
	 * valid amount parsed by the text watcher and is reused by afterTextChanged().
	 */
	private BigDecimal rate, max_poundage, in;
	/**
	 * Compared with "invest" in getparamMsg(), so the extra must be present.
	 */
	private String from;
	private ChargeIndex charge;
	private LinearLayout status_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat)
			status_bar.setVisibility(View.VISIBLE);
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("充值");
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingWindow = new LoadingWindow(this, left);
		poundage_TV = (TextView) findViewById(R.id.poundage_TV);
		total_TV = (TextView) findViewById(R.id.total_TV);
		balance_TV = (TextView) findViewById(R.id.balance_TV);
		charge_ET = (EditText) findViewById(R.id.charge_ET);
		charge_ET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty or non-numeric text resets both previews to 0.00 and leaves in unchanged.
				if (StringUtil.isEmpty(charge_ET.getText().toString().trim())
						|| !StringUtil.isNumber(charge_ET.getText().toString()
								.trim())) {
					poundage_TV.setText("0.00");
					total_TV.setText("0.00");
				} else {
					// The fee is in × rate capped at max_poundage, and the total is in minus that
					// fee, both rounded half-even to two places. With rate 0.005 and cap 5, an
					// input of 100 gives 0.50 and 99.50. An input of 2000 gives 10, which is above
					// 5, so the preview shows 5.00 and 1995.00.
					if (charge != null) {
						in = new BigDecimal(charge_ET.getText().toString()
								.trim());
						// 手续费不超过最高手续费
						if (in.multiply(rate).compareTo(max_poundage) > 0) {
							poundage_TV.setText(""
									+ max_poundage
											.setScale(2, BigDecimal.ROUND_HALF_EVEN));
							total_TV.setText(""
									+ in.subtract(max_poundage).setScale(2,
											BigDecimal.ROUND_HALF_EVEN));
						} else {
							poundage_TV.setText(""
									+ in.multiply(rate).setScale(2,
											BigDecimal.ROUND_HALF_EVEN));
							total_TV.setText(""
									+ in.subtract(in.multiply(rate)).setScale(
											2, BigDecimal.ROUND_HALF_EVEN));
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!StringUtil.isEmpty(charge_ET.getText().toString().trim())
						&& StringUtil.isNumber(charge_ET.getText().toString()
								.trim())) {
					// Relies on in having been set by onTextChanged() for this edit. An amount
					// above the maximum gets a toast and the field is cleared, which fires the
					// watcher again with empty text and resets both previews.
					if (in.compareTo(new BigDecimal(
							charge.CHARGE_MAX_AMOUNT)) > 0) {
						MsgUtil.showToast(ChargeActivity.this, "对不起,单笔最高充值金额为"
								+ charge.CHARGE_MAX_AMOUNT + "元");
						s.clear();
					}
				}
			}
		});
		// Read after the watcher is registered; edits, and so the watcher, can only happen once
		// onCreate() has returned. The extra must be present, since the next lines read its
		// fields.
		charge = (ChargeIndex) getIntent().getSerializableExtra("charge");
		from = getIntent().getStringExtra("from");
		rate = new BigDecimal(charge.CHARGE_RATE);
		max_poundage = new BigDecimal(charge.CHARGE_MAX_POUNDAGE);
		balance_TV.setText(charge.balance);
		save_BT = (Button) findViewById(R.id.save_BT);
		save_BT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading window is shown only after validation passes; opChargeApply()
				// dismisses it when it redirects to login, and the handler dismisses it when a
				// reply arrives.
				if (check()) {
					loadingWindow.show();
					opChargeApply(charge_ET.getText().toString().trim());

				}
			}
		});
	}

	/**
	 * Returns false without a toast when charge is null. The limits are compared as floats rather
	 * than BigDecimal, and an amount equal to either limit passes.
	 */
	public boolean check() {
		boolean b = false;
		if (charge != null) {
			// 请先输入充值金额. Text that is not a number, such as a lone ".", counts as none, as it
			// does in the fee preview.
			if (StringUtil.isEmpty(charge_ET)
					|| !StringUtil.isNumber(charge_ET.getText().toString())) {
				MsgUtil.showToast(ChargeActivity.this, "请先输入充值金额");
				// 低于单笔最低充值金额
			} else if (Float.parseFloat(charge_ET.getText().toString().trim()) < Float
					.parseFloat(charge.CHARGE_MIN_AMOUNT)) {
				MsgUtil.showToast(ChargeActivity.this, "对不起,单笔最低充值金额为"
						+ charge.CHARGE_MIN_AMOUNT + "元");
				// 高于单笔最高充值金额
			} else if (Float.parseFloat(charge_ET.getText().toString().trim()) > Float
					.parseFloat(charge.CHARGE_MAX_AMOUNT)) {
				MsgUtil.showToast(ChargeActivity.this, "对不起,单笔最高充值金额为"
						+ charge.CHARGE_MAX_AMOUNT + "元");
			} else
				b = true;
		}
		return b;
	}

	private void opChargeApply(final String amount) {
		// With no logged-in user, the request is skipped and the login screen opens with type "0".
		if (!Login.isLogin(this)) {
			isPulling = false;
			Intent i = new Intent(ChargeActivity.this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			business(true, new ApiRequest() {
				public GsonRequest Sendrequest(HashMap<String, String> entity) {
					OpChargeApply opChargeApply = new OpChargeApply();
					GsonRequest req = new GsonRequest(
							Method.POST,
							ConstantValue.APP_URI
									+ "/account/opChargeApply.action",
							new Response.Listener<GsonCall>() {
								@Override
								public void onResponse(GsonCall gsonCall) {
									if (handler != null) {
										OpChargeApply result = (OpChargeApply) gsonCall;
										// Only status "200" counts as success; the -1 message
										// carries just the General status, which matches the cast
										// in the handler.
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
							}, opChargeApply, entity);
					return req;
				}
			}, getparamMsg(amount, Login.getLoginUser(this).getUserId(), Login
					.getLoginUser(this).getToken()));
		}
	}

	/**
	 * A from value of "invest" sends retType "inVest_charge", and anything else sends "my_charge".
	 * The body is concatenated and then re-parsed, so a value containing a double quote makes
	 * parsing fail, prints the exception and returns an empty string.
	 */
	private String getparamMsg(String amount, String userId, String token) {
		String msg = "";
		if (from.equals("invest")) {
			msg = "{\"retType\":\"inVest_charge\",\"amount\":\"" + amount
					+ "\",\"userId\":\"" + userId + "\",\"token\":\"" + token
					+ "\"}";
		} else
			msg = "{\"retType\":\"my_charge\",\"amount\":\"" + amount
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

	@SuppressLint("HandlerLeak")
	@Override
	void initHandler() {
		// 0: 跳转充值页面, -1: 请求失败
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					OpChargeApply result = (OpChargeApply) msg.obj;
					// The payment page opens in HtmlActivity with the server's link and the title
					// "充值"; this screen stays open beneath it, so back returns here.
					Intent op = new Intent(ChargeActivity.this,
							HtmlActivity.class);
					op.putExtra("url", result.linkUrl);
					op.putExtra("text", "充值");
					startActivityWithAnim(op);
					isPulling = false;
					loadingWindow.dismiss();
					break;
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// Status "1" is treated as a lost login; other failures show the server's
					// message.
					if (g.sc.equals("1")) {
						Intent i = new Intent(ChargeActivity.this,
								LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
						MsgUtil.showToast(ChargeActivity.this, g.mes);
					}
					break;
				default:
					break;
				}
			}

		};

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("ChargeActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("ChargeActivity");
		MobclickAgent.onPause(this);
	}

}
