/*
 * Shows the detail of one fund record. onCreate binds the views, reads the id and type extras and
 * calls tradingRecordDetail, which posts the id with the logged-in user's id and token. The Volley
 * listener passes the parsed TradingRecordDetail to the Handler: what 0 carries the whole result
 * when general.sc is "200", and what -1 carries only general otherwise. handleMessage then fills
 * the text views or reports the error. On the not-logged-in, success and server-error paths, the
 * inherited isPulling flag is cleared and loadingWindow dismissed, while Volley failures go to
 * getErrMsg.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.TradingRecordDetail;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资金明细详情
 */
public class TradingRecordDetailActivity extends BaseActivity {
	private LoadingWindow loadingWindow;

	private LinearLayout status_bar;
	private ImageView left;
	private TextView right;
	private TextView center;
	RelativeLayout source_RL;
	RelativeLayout bidRecord_RL;

	private TextView createTime_TV;
	private TextView income_TV;
	private TextView expenditure_TV;
	private TextView balance_TV;

	private TextView remark_TV;
	private TextView type_TV;

	/**
	 * Only id goes into the request; type is shown in type_TV exactly as the list screen passed
	 * it, not taken from the server reply.
	 */
	private String id;// 标识
	private String type;// 类型

	/**
	 * Stays true until onWindowFocusChanged shows the loading window once, so later focus changes
	 * never show it again.
	 */
	boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tradingrecorddetail);
		status_bar = (LinearLayout) this.findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);

		left = (ImageView) this.findViewById(R.id.left);
		right = (TextView) this.findViewById(R.id.right);
		center = (TextView) this.findViewById(R.id.center);

		center.setText("资金明细详情");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingWindow = new LoadingWindow(this, left);

		createTime_TV = (TextView) this.findViewById(R.id.createTime_TV);
		income_TV = (TextView) this.findViewById(R.id.income_TV);
		expenditure_TV = (TextView) this.findViewById(R.id.expenditure_TV);
		balance_TV = (TextView) this.findViewById(R.id.balance_TV);
		remark_TV = (TextView) this.findViewById(R.id.remark_TV);
		type_TV = (TextView) this.findViewById(R.id.type_TV);

		// Both extras are put by TradingRecordListActivity's item click; if id is missing,
		// getStringExtra returns null and the request body carries the text null.
		id = getIntent().getStringExtra("id");// 拿到id
		type = getIntent().getStringExtra("type");

		tradingRecordDetail();
	}

	/**
	 * 加载资金明细详情
	 */
	private void tradingRecordDetail() {
		// Without a login no request is sent; the login screen is opened with type "0" and any
		// loading window is dismissed.
		if (!Login.isLogin(this)) {
			isPulling = false;
			Intent intent = new Intent(TradingRecordDetailActivity.this,
					LoginActivity.class);
			intent.putExtra("type", "0");
			startActivityWithAnim(intent);
			loadingWindow.dismiss();
		} else {
			// The JSON body is built here, before business is called, from the current login
			// user's id and token.
			business(true, new ApiRequest() {

				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					TradingRecordDetail radingRecordDetail = new TradingRecordDetail();
					GsonRequest req = new GsonRequest(Request.Method.POST,
							ConstantValue.APP_URI
									+ "/user/capital/tradingRecord/content.action",
							new Response.Listener<GsonCall>() {

								@Override
								public void onResponse(GsonCall gsonCall) {
									// If handler is null, the reply is dropped and nothing on
									// screen changes.
									if (handler != null) {
										TradingRecordDetail result = (TradingRecordDetail) gsonCall;
										// Only sc "200" counts as success; any other code,
										// including "1", reaches case -1 with just the general
										// block.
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
									// Volley failures are routed to getErrMsg instead of the
									// handler, so neither case of handleMessage runs for them.
									getErrMsg(error);
								}
							}, radingRecordDetail, params);
					return req;
				}
			}, getparamMsg(id, Login.getLoginUser(this).getUserId(), Login
					.getLoginUser(this).getToken()));
		}
	}

	/**
	 * 获取提交参数
	 */
	private String getparamMsg(String id, String userId, String token) {
		// The body is built by string concatenation and then parsed by JSONObject; if a value
		// contains a double quote the parse fails, the stack trace is printed and "" is returned.
		// Example: id "7", userId "u1", token "t" gives a JSON object with those three string
		// fields.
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

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The loading window is shown on the first focus gain only while a load is still in
		// progress (isPulling true).
		if (hasFocus && isFirst) {
			if (isPulling) {
				isFirst = false;
				loadingWindow.show();
			}
		}
	}

	@Override
	void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:// 填充数据
					// 拿到Bean
					TradingRecordDetail result = (TradingRecordDetail) msg.obj;
					// Each field of the bean is shown as the server sent it, with no formatting of
					// amounts or time.
					createTime_TV.setText(result.createTime);
					income_TV.setText(result.income);
					expenditure_TV.setText(result.expenditure);
					balance_TV.setText(result.balance);
					remark_TV.setText(result.remark);
					type_TV.setText(type);

					isPulling = false;
					loadingWindow.dismiss();
					break;
				case -1:// 出错信息
					isPulling = false;
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// sc "1" sends the user to the login screen instead of showing the server
					// message.
					if (g.sc.equals("1")) {
						Intent intent = new Intent(
								TradingRecordDetailActivity.this,
								LoginActivity.class);
						intent.putExtra("type", "0");
						startActivityWithAnim(intent);
					} else {
						MsgUtil.showToast(TradingRecordDetailActivity.this,
								g.mes);
					}
					break;
				}
			};
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);// JPUSH STAT
		MobclickAgent.onPageStart("TradingRecordDetailActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

		// SXApplication.isResume is an app-wide static flag; clearing it here means only the first
		// activity resumed after it is set reloads its data.
		if (SXApplication.isResume) {
			loadingWindow.show();
			SXApplication.isResume = false;
			tradingRecordDetail();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);// JPUSH STAT
		MobclickAgent.onPageEnd("TradingRecordDetailActivity"); // 保证 onPageEnd
																// 在onPause
																// 之前调用,因为
																// onPause
																// 中会保存信息
		MobclickAgent.onPause(this);
	}

}
