/*
 * Shows one announcement. onCreate binds the title bar and three text views, reads the id from the
 * launching Intent and calls getPushContent. No login check is made: the id goes into the param
 * map given to Sendrequest and is posted to /push/getPushContent.action, with null as business's
 * last argument. A reply with status "200" reaches handleMessage as what 0 and fills the time,
 * title and content. Any other reply arrives as what -1 with its General. onResume fetches again,
 * once, when SXApplication.isResume is set.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.GonggaoDetail;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class DetailGonggaoActivity extends BaseActivity {
	private ImageView left;
	private TextView right;
	private TextView center;
	private LinearLayout status_bar;

	/**
	 * Lets onWindowFocusChanged show the loading window only on the first focus gain.
	 */
	boolean isFirst = true;
	private LoadingWindow loadingWindow;
	/**
	 * Announcement id from the Intent extra "id", reused on every fetch.
	 */
	private String id;

	private TextView time_TV;
	private TextView title_TV;
	private TextView content_TV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailgonggao);

		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("公告详情");
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				onBackPressed();
			}
		});
		// Bound to left, so it is created after that view is found; all show and dismiss calls
		// here use this instance.
		loadingWindow = new LoadingWindow(DetailGonggaoActivity.this, left);
		title_TV = (TextView) findViewById(R.id.title_TV);
		content_TV = (TextView) findViewById(R.id.content_TV);
		time_TV = (TextView) findViewById(R.id.time_TV);
		id = getIntent().getStringExtra("id");
		getPushContent();
	}

private void getPushContent() {
	// Here business gets false and a null last argument, so the id travels only in the param map
	// filled inside Sendrequest.
	business(false, new ApiRequest() {
		@Override
		public GsonRequest Sendrequest(HashMap<String, String> param) {
			// Relies on business passing a non-null map; a missing extra stores a null value under
			// "id".
			param.put("id", id);
			GonggaoDetail gonggaoDetail = new GonggaoDetail();
			GsonRequest request = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI
					+ "/push/getPushContent.action", new Response.Listener<GsonCall>() {
				@Override
				public void onResponse(GsonCall gsonCall) {
					// Views are only updated through handler messages; if handler is null the
					// reply is dropped.
					if (handler != null) {
						GonggaoDetail response = (GonggaoDetail) gsonCall;
						Message message;
						// Only sc "200" is success; other codes forward just the General part,
						// which carries the sc and mes that handleMessage checks.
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
					// Volley errors bypass the status-code branching and go to getErrMsg.
					getErrMsg(error);
				}
			}, gonggaoDetail, param);
			return request;
		}
	},null);
}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Show waits for window focus; isFirst limits it to the first gain, and a fetch that
		// already cleared isPulling shows nothing.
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
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					GonggaoDetail gonggaoDetail = (GonggaoDetail) msg.obj;
					// Fields are shown exactly as received; createTime is not passed through any
					// date formatter.
					time_TV.setText(gonggaoDetail.createTime);
					title_TV.setText(gonggaoDetail.title);
					content_TV.setText(gonggaoDetail.content);
					isPulling = false;
					loadingWindow.dismiss();
					break;
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// Status "1" opens LoginActivity with type "0"; other failure codes show the
					// server's mes as a toast.
					if (g.sc.equals("1")) {
						Intent i = new Intent(DetailGonggaoActivity.this, LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
						MsgUtil.showToast(DetailGonggaoActivity.this, g.mes);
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
		MobclickAgent.onPageStart("DetailGonggaoActivity"); // 统计页面
		MobclickAgent.onResume(this);
		// The static flag is cleared before fetching, so only the first activity resumed after it
		// was set reloads.
		if (SXApplication.isResume) {
			loadingWindow.show();
			SXApplication.isResume = false;
			getPushContent();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("DetailGonggaoActivity");
		MobclickAgent.onPause(this);
	}

}
