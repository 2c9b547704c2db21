/*
 * Shows the details of one red packet record. onCreate binds the title bar and text views, reads
 * the record id from the launching Intent and calls getHbRecord. With no logged-in user,
 * getHbRecord opens LoginActivity. Otherwise it posts a JSON body of id, user id and token to
 * /account/getHbRecord.action through business. The listener sends the HbDetail as what 0 when sc
 * is "200", or its General as what -1. handleMessage fills the views, showing the HTML content
 * block only when a state name is present, or handles the error. onResume fetches again, once,
 * when SXApplication.isResume is set.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.lorretro.app.bean.HbDetail;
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

public class DetailHbActivity extends BaseActivity {
	private ImageView left;
	private TextView right;
	private TextView center;
	private LinearLayout status_bar;

	/**
	 * Lets onWindowFocusChanged show the loading window only once, on the first focus gain.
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
	private TextView source_TV;
	private TextView type_TV;
	private TextView amount_TV;
	private TextView ranges_TV;
	private TextView state_TV;
	private TextView startTime_TV;
	private TextView endTime_TV;
	private TextView content_TV;
	private TextView contip_TV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailhb);

		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("红包详情");
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				onBackPressed();
			}
		});
		// Created after left is bound because the window is given that view; every show and
		// dismiss here uses this instance.
		loadingWindow = new LoadingWindow(DetailHbActivity.this, left);
		source_TV = (TextView) findViewById(R.id.source_TV);
		type_TV = (TextView) findViewById(R.id.type_TV);
		amount_TV = (TextView) findViewById(R.id.amount_TV);
		startTime_TV = (TextView) findViewById(R.id.startTime_TV);
		type_TV = (TextView) findViewById(R.id.type_TV);
		endTime_TV = (TextView) findViewById(R.id.endTime_TV);
		ranges_TV = (TextView) findViewById(R.id.ranges_TV);
		state_TV = (TextView) findViewById(R.id.state_TV);
		content_TV = (TextView) findViewById(R.id.content_TV);
		contip_TV = (TextView) findViewById(R.id.contip_TV);

		// A missing extra gives null, which getparamMsg's string concatenation writes into the
		// body as the text "null".
		id = getIntent().getStringExtra("id");
		getHbRecord();
	}

	private void getHbRecord() {
		// Without a login there is no user id or token to send, so it clears isPulling, opens
		// LoginActivity with type "0" and dismisses the loading window instead of fetching.
		if (!Login.isLogin(DetailHbActivity.this)) {
			isPulling = false;
			Intent i = new Intent(DetailHbActivity.this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			// Login is read for the user id and token before business runs. The GsonRequest is
			// built only when business calls Sendrequest, and hbDetail is the bean given to it,
			// whose type the listener casts the reply back to.
			business(true, new ApiRequest() {
                @Override
                public GsonRequest Sendrequest(HashMap<String, String> param) {
					HbDetail hbDetail = new HbDetail();
                    GsonRequest request = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI
                            + "/account/getHbRecord.action", new Response.Listener<GsonCall>() {
                        @Override
                        public void onResponse(GsonCall gsonCall) {
                            // Replies go through handler so that views are only changed in
                            // handleMessage; with a null handler the reply is dropped.
                            if (handler != null) {
                                HbDetail response = (HbDetail) gsonCall;
                                Message message;
                                // Only sc "200" is success; other codes send what -1 with just the
                                // General part, whose sc and mes handleMessage reads.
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
                            // Volley errors skip the status-code branching and go to getErrMsg.
                            getErrMsg(error);
                        }
                    }, hbDetail, param);
                    return request;
                }
            },getparamMsg(id,Login.getLoginUser(DetailHbActivity.this).getUserId(),Login.getLoginUser(DetailHbActivity.this).getToken()));
		}

	}

    // Builds the JSON request body; returns "" if it cannot be parsed
    private String getparamMsg(String id, String userId,String token) {
        // Values are inserted without escaping. An id of 7 gives {"id":"7",...}, while a value
        // containing a double quote breaks the JSON and makes the method return "".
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
		// Show waits for the first window focus; later gains do nothing once isFirst is false, and
		// nothing shows if the fetch already cleared isPulling.
		if (hasFocus && isFirst) {
			if (isPulling) {
				isFirst = false;
				loadingWindow.show();
			}
		}
	}

	@Override
	void initHandler() {
		// The no-argument Handler binds to the looper of the thread running initHandler, and
		// handleMessage runs there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					HbDetail bean = (HbDetail) msg.obj;
					// Only type "1" sets a label; for other types type_TV keeps whatever text it
					// already has.
					if (bean.type.equals("1")) {
						type_TV.setText("投资红包");
					}else if(bean.type.equals("1")){
						type_TV.setText("投资红包...");
					}
					// An empty sourceName leaves source_TV's existing text in place.
					if (!bean.sourceName.equals("")) {
						source_TV.setText(bean.sourceName);
					}
					amount_TV.setText(bean.amount);
					startTime_TV.setText(bean.startTime);
					endTime_TV.setText(bean.endTime);
					// ranges is passed through StringUtil.subZeroAndDot and given the yuan suffix.
					ranges_TV.setText(StringUtil.subZeroAndDot(bean.ranges) + "元");
					// contip_TV is hidden first, so a reload with an empty stateName hides it
					// again. A non-empty stateName shows it, sets the state text and renders
					// content as HTML with Html.fromHtml.
					contip_TV.setVisibility(View.GONE);
					if (!bean.stateName.equals("")) {
						state_TV.setText(bean.stateName);
						contip_TV.setVisibility(View.VISIBLE);
						content_TV.setText(Html.fromHtml(bean.content));
					}
					isPulling = false;
					loadingWindow.dismiss();
					break;
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// Status "1" opens LoginActivity with type "0"; any other failure code shows
					// the server's mes as a toast.
					if (g.sc.equals("1")) {
						Intent i = new Intent(DetailHbActivity.this, LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
						MsgUtil.showToast(DetailHbActivity.this, g.mes);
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
		MobclickAgent.onPageStart("DetailHbActivity"); // 统计页面
		MobclickAgent.onResume(this);
		// SXApplication.isResume is static and shared; clearing it before fetching means only the
		// first activity resumed after it was set reloads.
		if (SXApplication.isResume) {
			loadingWindow.show();
			SXApplication.isResume = false;
			getHbRecord();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("DetailHbActivity");
		MobclickAgent.onPause(this);
	}

}
