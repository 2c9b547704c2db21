/*
 * Shows one web page in a WebView below the app's common title bar, taking the address and an
 * optional title from the launching intent. It registers itself with SXApplication's activity list
 * and reports resume and pause to the push and analytics libraries, and it sends no API requests
 * of its own.
 */
package com.lorretro.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页。打开 "url"，标题取 "text"；没有 "text" 时保留布局中的标题。
 */
public class HtmlActivity extends BaseActivity {
	private ImageView left;
	private TextView right, center;
	private LinearLayout status_bar;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		// The status_bar spacer is made visible only when the inherited iskitkat flag is set;
		// otherwise it keeps the layout's visibility.
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		String text = getIntent().getStringExtra("text");
		if (text != null) {
			center.setText(text);
		}
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		// JavaScript is on so that pages driven by scripts render and respond.
		webview.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * 本页不发请求，不设 handler
	 */
	@Override
	void initHandler() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// The page name must match the one passed to onPageEnd in onPause so that the two calls
		// pair up.
		MobclickAgent.onPageStart("HtmlActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("HtmlActivity");
		MobclickAgent.onPause(this);
	}
}
