/*
 * Shows the details of one deduction coupon. onCreate binds the title bar and text views, reads
 * the record id from the launching Intent and calls getDkRecord. With no logged-in user,
 * getDkRecord opens LoginActivity. Otherwise it posts a JSON body of id, user id and token to
 * /account/getDkRecord.action through business. The Volley listener turns the reply into a handler
 * message: what 0 carries the DkqDetail when the status code is "200", and what -1 carries only
 * its General. handleMessage then fills the views or handles the error. onResume fetches again,
 * once, when the shared SXApplication.isResume flag is set.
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
import com.lorretro.app.bean.DkqDetail;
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

public class DetailDkqActivity extends BaseActivity {
	private ImageView left;
	private TextView right;
	private TextView center;
	private LinearLayout status_bar;

	/**
	 * Lets onWindowFocusChanged show the loading window at most once, on the first focus gain.
	 */
	boolean isFirst = true;
	private LoadingWindow loadingWindow;
	/**
	 * Record id from the Intent extra "id"; it is sent with every fetch, including the one
	 * onResume repeats.
	 */
	private String id;

	RelativeLayout bidRecord_RL;
	RelativeLayout source_RL;
	private TextView sourceName_TV;
	private TextView type_TV;
	private TextView amount_TV;
	private TextView ranges_TV;
	private TextView state_TV;
	private TextView qixian_TV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detaildkq);

		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("抵扣券详情");
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				onBackPressed();
			}
		});
		// Built after left is bound because the window is given that view; every later show and
		// dismiss in this class uses this one instance.
		loadingWindow = new LoadingWindow(DetailDkqActivity.this, left);

		sourceName_TV = (TextView) findViewById(R.id.sourceName_TV);
		type_TV = (TextView) findViewById(R.id.type_TV);
		amount_TV = (TextView) findViewById(R.id.amount_TV);
		ranges_TV =(TextView) findViewById(R.id.ranges_TV);
		state_TV = (TextView) findViewById(R.id.state_TV);
		qixian_TV = (TextView) findViewById(R.id.qixian_TV);
		// A missing extra gives null, which the string concatenation in getparamMsg turns into the
		// text "null" in the request body.
		id = getIntent().getStringExtra("id");
		getDkRecord();
	}

	private void getDkRecord() {
		// Without a login there is no user id or token to send, so it clears isPulling, opens
		// LoginActivity with type "0" and dismisses the loading window instead of fetching.
		if (!Login.isLogin(DetailDkqActivity.this)) {
			isPulling = false;
			Intent i = new Intent(DetailDkqActivity.this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			// The user id and token are read from Login before business runs. The GsonRequest is
			// only built when business calls Sendrequest, and dkqDetail is the bean handed to it,
			// whose type the listener casts the reply back to.
			business(true, new ApiRequest() {
                @Override
                public GsonRequest Sendrequest(HashMap<String, String> param) {
					DkqDetail dkqDetail = new DkqDetail();
                    GsonRequest request = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI
                            + "/account/getDkRecord.action", new Response.Listener<GsonCall>() {
                        @Override
                        public void onResponse(GsonCall gsonCall) {
                            // The reply is passed to handler rather than applied to views here; if
                            // handler is null the reply is dropped.
                            if (handler != null) {
                                DkqDetail response = (DkqDetail) gsonCall;
                                Message message;
                                // Only sc "200" counts as success; any other code sends what -1
                                // with just the General part, from which handleMessage reads sc
                                // and mes.
                                if (response.general.sc.equals("200")) {
                                    message = handler.obtainMessage(0);
                                    message.obj = response;
                                    handler.sendMessage(message);
                                } else {
                                    message = handler.obtainMessage(-1);
                                    message.obj = response.general;
                                    handler.sendMessage(message);
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley errors skip the status-code branching above and go to
                            // getErrMsg.
                            getErrMsg(error);
                        }
                    }, dkqDetail, param);
                    return request;
                }
            },getparamMsg(id,Login.getLoginUser(DetailDkqActivity.this).getUserId(),Login.getLoginUser(DetailDkqActivity.this).getToken()));
		}

	}

    // Builds the JSON request body; returns "" if it cannot be parsed
    private String getparamMsg(String id, String userId,String token) {
        // Values are inserted unescaped. An id of 12 gives {"id":"12",...}, but a value holding a
        // double quote makes invalid JSON, so the method returns "".
        String str = "{\"id\":\"" + id + "\",\"userId\":\"" + userId + "\",\"token\":\"" + token + "\"}";
        JSONObject params = null;
        try {
            params = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params == null ? "" : params.toString();
    }

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Showing waits for the first window focus. A later gain does nothing because isFirst is
		// then false, and nothing shows if the fetch already finished and cleared isPulling.
		if (hasFocus && isFirst) {
			if (isPulling) {
				isFirst = false;
				loadingWindow.show();
			}
		}
	}

	@Override
	void initHandler() {
		// The no-argument Handler binds to the looper of the thread that runs initHandler, so
		// handleMessage runs on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					DkqDetail dkqdetail = (DkqDetail) msg.obj;
					// Type "1" is labelled an investment coupon, with a start-to-end validity
					// range formatted by StringUtil.getFormatDate. Any other type, including an
					// unknown one, is labelled a withdrawal coupon valid forever.
					if (dkqdetail.type.equals("1")) {
						type_TV.setText("投资抵扣券");
						qixian_TV.setText(StringUtil.getFormatDate(dkqdetail.startTime)+"-"+StringUtil.getFormatDate(dkqdetail.endTime));
					}else{
						type_TV.setText("提现抵扣券");
						qixian_TV.setText("永久有效");
					}
					amount_TV.setText(dkqdetail.amount);
					// ranges is passed through StringUtil.subZeroAndDot and given the yuan suffix.
					ranges_TV.setText(StringUtil.subZeroAndDot(dkqdetail.ranges)+"元");
					sourceName_TV.setText(dkqdetail.sourceName);
					state_TV.setText(dkqdetail.stateName);
					isPulling = false;
					loadingWindow.dismiss();
					break;
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// Status "1" sends the user to LoginActivity with type "0"; any other non-200
					// code shows the server's mes text as a toast.
					if (g.sc.equals("1")) {
						Intent i = new Intent(DetailDkqActivity.this, LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
						MsgUtil.showToast(DetailDkqActivity.this, g.mes);
					}
					break;
				}
			}
		};
	}


	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("DetailDkqActivity"); // 统计页面
		MobclickAgent.onResume(this);
		// SXApplication.isResume is static and shared, so clearing it before fetching means only
		// the first activity resumed after it was set reloads.
		if (SXApplication.isResume) {
			loadingWindow.show();
			SXApplication.isResume = false;
			getDkRecord();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("DetailDkqActivity");
		MobclickAgent.onPause(this);
	}

}
