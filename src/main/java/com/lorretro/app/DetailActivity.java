/*
 * Shows one bid's detail page in a WebView, with an invest button whose label and enabled state
 * come from a separate status URL. initData picks both URLs from the intent's type, with "2"
 * selecting the experience-bid pages, then configures the WebView and calls bidStatus. bidStatus
 * fetches the status as a plain string, sets the button from it and only then loads the page. A
 * new intent, or a "detailActivity" broadcast whose invsertsuc is true, fetches the status again.
 * On back, investSuc is broadcast to the action named by the "from" extra.
 */
package com.lorretro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorretro.app.bean.General;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 标的详情页面
 * 
 */
public class DetailActivity extends BaseActivity {
	private WebView content;
	private String id;
	private String url = "";
	private String status_url = "";// 状态ｕrl
	/**
	 * The default is replaced in initData by the intent's "type" extra.
	 */
	private String type = "0";// 标的的类型，2表示体验标
	private TextView right;
	private TextView center;
	private Button detail_BTN;
	public WebSettings webSettings;
	private ImageView left;
	private LinearLayout status_bar;
	private LoadingWindow loadingWindow;

	/** 从哪里过来的 **/
	private String from;
	/**
	 * Holds the last invsertsuc value received and is sent back to the calling screen in
	 * onBackPressed.
	 */
	private boolean investSuc = false;//是否投资
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Unlike the broadcast receiver, a new intent reloads the status whatever the flag's
		// value.
		investSuc = intent.getBooleanExtra("invsertsuc", false);
		loadingWindow.show();
		bidStatus();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		initView();
		initData();
		IntentFilter filter = new IntentFilter();
		filter.addAction("detailActivity");
		// The receiver is registered once here and unregistered in onDestroy.
		registerReceiver(detailReceiver, filter);
	}

	private void initView() {
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("标的详情");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingWindow = new LoadingWindow(this, left);
		content = (WebView) findViewById(R.id.content);
		detail_BTN = (Button) findViewById(R.id.detail_BTN);
		detail_BTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-in user goes to InvestActivity with the bid id, its type and the status
				// URL; anyone else goes to the login screen with type "0".
				if (Login.isLogin(DetailActivity.this)) {
					Intent i = new Intent(DetailActivity.this, InvestActivity.class);
					i.putExtra("id", id);
					i.putExtra("type", type);
					i.putExtra("status_url", status_url);
					startActivityWithAnim(i);
				} else {
					Intent i = new Intent(DetailActivity.this, LoginActivity.class);
					i.putExtra("type", "0");
					startActivityWithAnim(i);
				}
			}
		});
	}

	/**
	 * 获取标的状态并加载Webview，不是立即投资时禁用投资按钮
	 */
	private void bidStatus() {
		// isPulling stays true until the status reply or its error arrives.
		isPulling = true;
		StringRequest stringRequest = new StringRequest(status_url, new Response.Listener<String>() {
			@Override
			public void onResponse(String status) {
				detail_BTN.setText(status);
				// Any status text other than 立即投资 leaves its text on the button but disables it
				// and greys it out.
				if(!status.equals("立即投资")){
					detail_BTN.setEnabled(false);
					detail_BTN.setBackgroundResource(R.drawable.gray_btn);
				}
				// The page loads only after a status reply, so a failed status request leaves the
				// WebView empty.
				content.loadUrl(url);
				content.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Links are loaded inside this WebView instead of being handed to another
						// app.
						content.loadUrl(url);
						return true;
					}

					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					};

					public void onPageFinished(WebView view, String url) {
						// This re-enables images after the page finishes loading, pairing with the
						// pre-19 setting in initData.
						if (!webSettings.getLoadsImagesAutomatically()) {
							webSettings.setLoadsImagesAutomatically(true);
						}
					};

					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
					}
				});
				isPulling = false;
				loadingWindow.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On error, isPulling is reset so a later reload can start.
				isPulling = false;
				getErrMsg(error);
			}
		});
		// Uses the same retry policy as the app's Gson requests.
		stringRequest.setRetryPolicy(GsonRequest.getDefaultRetryPolicy());
		SXApplication.getInstance().addToRequestQueue(stringRequest);
	}

	private void initData() {
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		from = getIntent().getStringExtra("from");
		// Type "2" selects the experience-bid pages; any other type uses the regular bid pages.
		if (type.equals("2")) {
			url = ConstantValue.APP_URI + "/financing/experienceBid.action?id=" + id;
			status_url = ConstantValue.APP_URI + "/financing/experienceBidStatus.action?id=" + id;
		} else {
			url = ConstantValue.APP_URI + "/financing/bid.action?id=" + id;
			status_url = ConstantValue.APP_URI + "/financing/bidStatus.action?id=" + id;
		}
		webSettings = content.getSettings();
		// 是否保存表单数据
		webSettings.setSaveFormData(false);
		// 设置开启JS功能
		webSettings.setJavaScriptEnabled(true);
		// 设置是否允许webview使用Javascript的弹出框
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置是否支持缩放
		webSettings.setSupportZoom(true);
		// 4.4以下先不加载图片，页面加载完成后再加载
		if (ConstantValue.sdk_int >= 19) {
			// On API 19 and up, images load together with the page. Below 19 they stay off until
			// onPageFinished turns them on.
			webSettings.setLoadsImagesAutomatically(true);
		} else {
			webSettings.setLoadsImagesAutomatically(false);
		}
		// 指定元素接收事件时—获得焦点
		content.requestFocusFromTouch();
		loadingWindow.show();
		bidStatus();
	}

	@Override
	void initHandler() {
		// bidStatus updates the screen directly rather than through this handler. Code -1 treats
		// sc "1" as logged out and otherwise shows the server's message.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					isPulling = false;
					loadingWindow.dismiss();
					break;
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					if (g.sc.equals("1")) {// 表示未登录
						Intent i = new Intent(DetailActivity.this, LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
						MsgUtil.showToast(DetailActivity.this, g.mes);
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
		MobclickAgent.onPageStart(DetailActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		if (SXApplication.isResume) {
			// Only clears the app-wide flag; this screen does not reload on resume.
			SXApplication.isResume = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd(DetailActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	BroadcastReceiver detailReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("detailActivity")){
				investSuc = intent.getBooleanExtra("invsertsuc", false);
				// Only a successful investment triggers a fresh status fetch, which updates the
				// button.
				if(investSuc){
					loadingWindow.show();
					bidStatus();
				}
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// The "from" extra names the caller's broadcast action, so the caller learns whether an
		// investment succeeded here.
		Intent i = new Intent(from);
		i.putExtra("invsertsuc", investSuc);
		sendBroadcast(i);
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An exception from unregistering, such as when the receiver is not registered, is
		// swallowed so that destroy finishes.
		try {
			unregisterReceiver(detailReceiver);
		} catch (Exception e) {
			
		}
	}
}
