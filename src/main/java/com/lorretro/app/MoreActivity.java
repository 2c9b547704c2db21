/*
 * Shows the settings menu with the installed version name and three rows: an update check, an
 * about page and a share popup. The update check GETs the server's Android version through the
 * app-wide request queue. The listener forwards the result to handler, which compares its
 * versionCode with the installed one. isPulling is set when the check starts and cleared by
 * handler, and onClick skips the check while it is set, so taps during a request send nothing.
 */
package com.lorretro.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.lorretro.app.bean.Version;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.lorretro.app.widget.SharePopuWindow;
import com.umeng.analytics.MobclickAgent;

/**
 * 更多：检查更新、版本号、关于我们、分享
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
	private ImageView left;
	private TextView right, center;
	private LinearLayout status_bar;
	private RelativeLayout update_RL, about_RL, share_RL;
	private TextView versionName_TV;
	private LoadingWindow loadingWindow;
	private SharePopuWindow sharePopuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("更多");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingWindow = new LoadingWindow(this, left);
		update_RL = (RelativeLayout) findViewById(R.id.update_RL);
		about_RL = (RelativeLayout) findViewById(R.id.about_RL);
		share_RL = (RelativeLayout) findViewById(R.id.share_RL);
		versionName_TV = (TextView) findViewById(R.id.versionName_TV);
		update_RL.setOnClickListener(this);
		about_RL.setOnClickListener(this);
		share_RL.setOnClickListener(this);
		// The version name is read once, at creation.
		versionName_TV.setText(getVersionName());
		sharePopuWindow = new SharePopuWindow(this, share_RL);
		sharePopuWindow.setShareList(null);
	}

	// 得到版本号，即1,2,3...
	private int getVersionCode() {
		// Reads versionCode from this app's own package. If the lookup throws
		// NameNotFoundException it returns 0, so any positive server code counts as newer.
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			return packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	// 得到版本名称
	private String getVersionName() {
		// Same lookup for versionName, returning an empty string on failure.
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			return packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 检查更新，同启动页的 /server/androidVersion.action
	 */
	private void update() {
		// Set before sending so that onClick ignores repeated taps until handler clears it.
		isPulling = true;
		Version version = new Version();
		GsonRequest req = new GsonRequest(
				Request.Method.GET,
				ConstantValue.APP_URI + "/server/androidVersion.action",
				new Response.Listener<GsonCall>() {

					@Override
					public void onResponse(GsonCall result) {
						if (handler != null) {
							Version versionResult = (Version) result;
							if (versionResult.general.sc.equals("200")) {
								Message msg = handler.obtainMessage(0);
								msg.obj = versionResult;
								handler.sendMessage(msg);
							} else {
								Message msg = handler.obtainMessage(-1);
								msg.obj = versionResult.general;
								handler.sendMessage(msg);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						getErrMsg(error);
					}
				}, version, null);
		// Uses GsonRequest's shared retry policy; no login check is made and the request goes
		// straight onto the app-wide queue.
		req.setRetryPolicy(GsonRequest.getDefaultRetryPolicy());
		SXApplication.getInstance().addToRequestQueue(req);
	}

	@Override
	void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					isPulling = false;
					loadingWindow.dismiss();
					// versionCode arrives as a string and is parsed as an int. A server value of
					// "12" against an installed 11 opens ShangXing, while "11" shows the
					// up-to-date toast.
					Version v = (Version) msg.obj;
					// 服务器的版本号大于本机版本号时交给启动页：它提示更新，下载后校验签名再安装
					if (Integer.parseInt(v.versionCode) > getVersionCode()) {
						startActivityWithAnim(ShangXing.class);
					} else {
						MsgUtil.showToast(MoreActivity.this, "已经是最新版本");
					}
					break;
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// Unlike the screens that need a login, any non-200 status here only shows the
					// server's mes.
					MsgUtil.showToast(MoreActivity.this, g.mes);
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
		case R.id.update_RL:
			// Skipped while a check is in flight; otherwise the loading window is shown before
			// update() sends.
			if (!isPulling) {
				loadingWindow.show();
				update();
			}
			break;
		case R.id.about_RL:
			// The about row reuses GuideActivity.
			startActivityWithAnim(GuideActivity.class);
			break;
		case R.id.share_RL:
			sharePopuWindow.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// The page name must match the one passed to onPageEnd in onPause.
		MobclickAgent.onPageStart("MoreActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("MoreActivity");
		MobclickAgent.onPause(this);
	}
}
