/*
 * Shows a splash screen while two requests run at once: one fetches a start image address and
 * loads a sized variant of it into the ImageView, and the other fetches the server's version
 * record. Every network reply and download outcome becomes a Message code for one Handler. That
 * handler either opens an update dialog or runs a ThreadTask that keeps the splash up for at least
 * 3800 ms, then moves to Welcome on first use or to MainActivity. Accepting an update downloads
 * the APK in an AsyncTask behind a progress dialog, and installing is offered only if the file's
 * package name and signatures match this app. The flags isloaded, isPulling, isCancel and is_but
 * are shared by the handler, dialogs and task and steer back-key handling, the download loop and
 * dismiss behaviour.
 */
package com.lorretro.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.StartImg;
import com.lorretro.app.bean.Version;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.network.asynthread.RequestCallBack;
import com.lorretro.app.network.asynthread.ThreadTask;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.FileUtil;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.ScreenDetail;
import com.lorretro.app.util.SharedPreferencesUtil;
import com.lorretro.app.util.Test;
import com.lorretro.app.widget.SXApplication;
import com.lorretro.app.widget.TextProgressDialog;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class ShangXing extends Activity {
	/**
	 * starttime is set in onCreate and endtime when the version reply arrives; their difference is
	 * the elapsed time handed to to_main.
	 */
	Long starttime;
	Long endtime;
	private Handler handler;
	private ImageView first_IMG;
	private DownloadTask mDownloadTask;

	protected HashMap<String, String> params;

	/**
	 * Callback for ThreadTask: callInThread sleeps off the main thread, then callInMain picks the
	 * next screen. For example, a version reply after 1200 ms sleeps 2600 ms more, while a reply
	 * after 5000 ms moves on at once.
	 */
	RequestCallBack to_main = new RequestCallBack() {

		@Override
		public void callInMain(Object result) {
			if (SharedPreferencesUtil.isFirstUse(ShangXing.this)) {
				startActivity(new Intent(ShangXing.this, Welcome.class));
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_from_left);
				finish();
			} else {
				startActivity(new Intent(ShangXing.this, MainActivity.class));
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_from_left);
				finish();
			}
		}

		@Override
		public Object callInThread(Object... args) {
			// args[0] is the elapsed milliseconds passed by thread.execute(l) in message case 0.
			long time = (Long) args[0];
			// 启动页至少显示 3800 毫秒
			if (time <= 3800) {
				try {
					Thread.sleep(3800 - time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	};
	private ThreadTask thread;
	/**
	 * Set by every update-dialog button so that the dismiss listener, which also fires after a
	 * click, does not start a second navigation.
	 */
	boolean is_but = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangxing);

		ConstantValue.WIDTH = ScreenDetail.getScreenDetail(this).widthPixels;
		// Taken before either request is queued, so the minimum splash time covers the whole
		// network wait.
		starttime = System.currentTimeMillis();
		first_IMG = (ImageView) this.findViewById(R.id.first_IMG);
		MobclickAgent.setDebugMode(false);

		// A failure in these analytics setup calls is swallowed so that startup still continues.
		try {
			MobclickAgent.openActivityDurationTrack(false);
			MobclickAgent.updateOnlineConfig(this);
		} catch (Exception e) {

		}

		// The handler must exist before the requests start, because their listeners post only when
		// handler is non-null.
		initHandler();
		getStartImg();
		update();
	}

	private void getStartImg() {
		isPulling = true;
		StartImg startImg = new StartImg();
		GsonRequest req = new GsonRequest(
				Request.Method.GET,
				ConstantValue.APP_URI + "/server/startupImg.action",
				new Response.Listener<GsonCall>() {

					@Override
					public void onResponse(GsonCall result) {
						if (handler != null) {
							StartImg startImgResult = (StartImg) result;
							// Only the status "200" counts as success and posts code 1; any other
							// status posts the General part as code -1, which shows the bundled
							// logo and a toast.
							if (startImgResult.general.sc.equals("200")) {
								Message msg = handler
										.obtainMessage(1);
								msg.obj = startImgResult;
								handler.sendMessage(msg);
							} else {
								Message msg = handler
										.obtainMessage(-1);
								msg.obj = startImgResult.general;
								handler.sendMessage(msg);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						getErrMsg(error);
					}
				}, startImg, null);
		req.setRetryPolicy(GsonRequest.getDefaultRetryPolicy());
		SXApplication.getInstance().addToRequestQueue(req);

	}

	/**
	 * Builds a JSON string holding the Wi-Fi MAC and a device id. The id falls back from the
	 * telephony id to the MAC and then to ANDROID_ID, and any exception returns null.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Handler() binds to the looper of the thread that creates it; this runs from onCreate, so
	 * messages sent by the network listeners and DownloadTask are handled on the UI thread.
	 */
	void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Message codes: 1 is the start image, 0 the version reply, -1 a failure from
				// either request or from getErrMsg, 2 a finished download and 3 a failed one.
				switch (msg.what) {
				case 1:
					// 启动图
					StartImg startImg = (StartImg) msg.obj;
					String startImg_url = startImg.url;
					Picasso.with(ShangXing.this)
							.load(startImg_url.substring(0,
									startImg_url.lastIndexOf("/") + 1)
									+ startImg_url.substring(
											startImg_url.lastIndexOf("/") + 1,
											startImg_url.lastIndexOf("."))
									+ "@640x1136.png").into(first_IMG);
					break;
				// Either request failing lands here. isloaded false lets the back key leave, and a
				// status "0" suppresses the toast. No navigation starts from this case.
				case -1:
					isloaded = false;
					Picasso.with(ShangXing.this).load(R.drawable.fist_logo)
							.into(first_IMG);

					isPulling = false;
					General g = (General) msg.obj;
					if (!g.sc.equals("0")) {
						MsgUtil.showToast(ShangXing.this, g.mes);
					}

					break;
				case 0:
					// isloaded true makes onKeyDown consume the back key while the splash waits to
					// move on.
					isloaded = true;
					endtime = System.currentTimeMillis();
					isPulling = false;
					v = (Version) msg.obj;
					// 如果当前服务器的版本号大于app本期版本号，则提示下载版本更新
					if (Integer.parseInt(v.versionCode) > Integer
							.parseInt(getVersionCode())) {
						showUpdataDialog(v.url, v.isUpdate, v.content, v.title);
					} else {
						long l = endtime - starttime;
						thread = new ThreadTask(to_main);
						thread.execute(l);
					}
					break;
				case 2:// 文件下载完成
					mProgressDialog.cancel();
					isCancel = true;
					createDownloadDoneDialog().show();
					break;
				case 3:// 文件下载失败: closes as 取消下载 does, with a message
					mProgressDialog.cancel();
					MsgUtil.showToast(ShangXing.this, "下载失败");
					finish();
					break;
				}
			}
		};
	}

	// 得到版本数字，即1,2,3...
	private String getVersionCode() {
		// Returns the installed versionCode as a string, or null if this package's own info is not
		// found.
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			return packInfo.versionCode + "";

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	Version v;
	boolean isPulling = false;

	/**
	 * Mirrors getStartImg but posts code 0 on success. Failures from both requests share code -1
	 * through getErrMsg, so they get the same fallback.
	 */
	public void update() {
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
								Message msg = handler
										.obtainMessage(0);
								msg.obj = versionResult;
								handler.sendMessage(msg);
							} else {
								Message msg = handler
										.obtainMessage(-1);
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
		req.setRetryPolicy(GsonRequest.getDefaultRetryPolicy());
		SXApplication.getInstance().addToRequestQueue(req);
	}

	/**
	 * With isUpdate "1" the dialog cannot be cancelled and 取消 closes the activity. Any other value
	 * makes 取消 continue to the next screen, and back or an outside tap dismisses it with is_but
	 * false, so the dismiss listener moves on instead. A null isUpdate throws on equals.
	 */
	protected void showUpdataDialog(final String surl, String isUpdate, String content, String title) {
		// 创建builer
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		// 设置alert相关属性
		builer.setTitle(title);
		builer.setMessage(content);

		// 强制更新
		if (isUpdate.equals("1")) {
			// 确定按钮
			builer.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						// 某按钮被点击之后这个方法会被自动调用
						@Override
						public void onClick(DialogInterface dialog, int which) {
							is_but = true;
							downLoadApk1(surl);
						}
					});
			// 取消按钮
			builer.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						// 某按钮被点击之后这个方法会被自动调用
						@Override
						public void onClick(DialogInterface dialog, int which) {
							is_but = true;
							finish();
						}
					});
			// 设置关闭是否可用
			builer.setCancelable(false);
		} else {
			// 确定按钮
			builer.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						// 某按钮被点击之后这个方法会被自动调用
						@Override
						public void onClick(DialogInterface dialog, int which) {
							is_but = true;
							downLoadApk1(surl);
						}
					});
			// 取消按钮
			builer.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						// 某按钮被点击之后这个方法会被自动调用
						@Override
						public void onClick(DialogInterface dialog, int which) {
							is_but = true;

							if (SharedPreferencesUtil.isFirstUse(ShangXing.this)) {
								startActivity(new Intent(ShangXing.this,
										Welcome.class));
								overridePendingTransition(
										R.anim.slide_in_from_right,
										R.anim.slide_out_from_left);
								finish();
							} else {
								startActivity(new Intent(ShangXing.this,
										MainActivity.class));
								overridePendingTransition(
										R.anim.slide_in_from_right,
										R.anim.slide_out_from_left);
								finish();
							}
						}
					});
		}
		// onDismiss runs after every dismissal, including the ones caused by button clicks; is_but
		// tells the two cases apart.
		final AlertDialog dialog = builer.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (!is_but) {
					if (SharedPreferencesUtil.isFirstUse(ShangXing.this)) {
						startActivity(new Intent(ShangXing.this, Welcome.class));
						overridePendingTransition(R.anim.slide_in_from_right,
								R.anim.slide_out_from_left);
						finish();
					} else {
						startActivity(new Intent(ShangXing.this,
								MainActivity.class));
						overridePendingTransition(R.anim.slide_in_from_right,
								R.anim.slide_out_from_left);
						finish();
					}
				}
			}
		});
		dialog.show();// 显示对话框
	}

	// 下载更新文件
	private void downLoadApk(String surl) {
		Intent viewIntent = new Intent("android.intent.action.VIEW",
				Uri.parse(surl));
		startActivity(viewIntent);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_from_left);
	}

	private TextProgressDialog mProgressDialog;
	/**
	 * Read by the download loop on the background thread. It is set by the cancel button and by a
	 * finished download, and cleared when a download starts.
	 */
	private boolean isCancel = false;
	/**
	 * Starts true, so the back key is consumed until a failure reply or a download start clears
	 * it.
	 */
	boolean isloaded = true;

	/**
	 * The dialog is not cancelable, so only the 取消下载 button closes it; DownloadTask sets its
	 * maximum in kilobytes.
	 */
	private void createProgressDialog() {
		mProgressDialog = new TextProgressDialog(ShangXing.this);
		mProgressDialog.setTitle("正在下载软件中...");
		mProgressDialog.setProgress(0);
		// cancel(true) interrupts the task. isCancel stops the read loop and keeps the finally
		// block from posting the failure message 3.
		mProgressDialog.setButton2("取消下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (mDownloadTask != null) {
					mDownloadTask.cancel(true);
				}
				isCancel = true;
				finish();
			}
		});
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	// 确定下载
	public void downLoadApk1(String surl) {
		// Clearing isloaded lets the back key work normally while downloading.
		isloaded = false;
		createProgressDialog();
		mDownloadTask = new DownloadTask();
		if (surl != null || "".equals(surl)) {
			mDownloadTask.execute(surl);
			isCancel = false;
		}
	}

	private Dialog createDownloadDoneDialog() {
		return new AlertDialog.Builder(ShangXing.this).setCancelable(false)// 设置点击屏幕阴影部份对话框不消失
				.setTitle("温馨提示").setMessage("安装文件已经下载完成,是否现在进行安装?")
				.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Uses the same directory and file name that DownloadTask writes to.
						File apk = new File(ConstantValue.DOWNLOAD_PATH + "shanxing.apk");
						if (apk.exists()) {
							// A file that fails the check is deleted before anything can install
							// it.
							if (!isSignedLikeThisApp(apk.getAbsolutePath())) {
								apk.delete();
								MsgUtil.showToast(ShangXing.this, "安装文件校验失败");
								finish();
								return;
							}
							FileUtil.openFile(ShangXing.this,
									ConstantValue.DOWNLOAD_PATH + "shanxing.apk");
							finish();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				}).create();
	}

	/**
	 * Reads the archive's signatures and accepts it only if its package name equals this app's. It
	 * then compares the archive's signature set with the installed app's set as sets, so order is
	 * ignored but an extra or missing certificate gives false. Any exception returns false.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	class DownloadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			int count = 0;
			int len = 0;
			HttpURLConnection httpConnGet = null;
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				// params[0] is the download address passed by downLoadApk1.
				URL url = new URL(params[0]);
				httpConnGet = (HttpURLConnection) 
				url.openConnection();
				httpConnGet.setRequestMethod("GET");
				httpConnGet.setConnectTimeout(40 * 1000);
				httpConnGet.setReadTimeout(40 * 1000);
				httpConnGet.setRequestProperty("Accept", "*");
				inputStream = httpConnGet.getInputStream();
				len = httpConnGet.getContentLength();
				// Progress runs in kilobytes; for example a length of 5,242,880 bytes gives a
				// maximum of 5120.
				mProgressDialog.setMax(len >> 10);
				// Needs about the size in megabytes plus one: a 5 MB file asks for 6. Without a
				// card or enough space, the task returns while count is 0, so the finally block
				// posts 3.
				if (!(FileUtil.isHasSdcard() && FileUtil.isAvaiableSpace(httpConnGet.getContentLength() / 1024 / 1024 + 1))) {

					if (!(len > 0 && count >= len)) {
						return null;
					}
					return null;
				}
				Log.e("test", ConstantValue.DOWNLOAD_PATH);
				// FileUtil.createSDDir gets a relative folder name, while the existence test uses
				// DOWNLOAD_PATH.
				if (!(new File(ConstantValue.DOWNLOAD_PATH).exists())) {
					FileUtil.createSDDir("shanxing" + "/download");
				}
				File file = new File(ConstantValue.DOWNLOAD_PATH, "shanxing.apk");
				Log.e("test", "" + file.exists());
				if (!file.exists()) {
					file.createNewFile();
				}
				// FileOutputStream truncates any earlier file with this name.
				outputStream = new FileOutputStream(file);
				count = 0;
				int readedLength = -1;
				byte[] b = new byte[1024];

				// The loop stops at end of stream, once isCancel turns true, or if the file
				// disappears after the first write. Progress is count >> 10, so 3000 bytes reports
				// 2.
				while ((readedLength = inputStream.read(b)) != -1 && !isCancel
						&& (count <= 0 || file.exists())) {
					outputStream.write(b, 0, readedLength);
					count += readedLength;
					publishProgress(count >> 10);
				}
				inputStream.close();
				outputStream.close();
				// An early return here still runs the finally block, which decides between message
				// 2 and message 3.
				if (!(len > 0 && count >= len)) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block runs on every path, including the early returns and errors: it
				// closes the streams and the connection, and posts message 2 only when a known
				// length was fully received, else message 3 unless the user cancelled. When the
				// server sends no length, getContentLength returns -1, so it counts as failed.
				try {
					if (inputStream != null) inputStream.close();
					if (outputStream != null) outputStream.close();
				} catch (Exception e) {
				}
				if (httpConnGet != null) httpConnGet.disconnect();
				if (len > 0 && count >= len) {
					handler.obtainMessage(2).sendToTarget();
				} else if (!isCancel) {
					handler.obtainMessage(3).sendToTarget();
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread, so the progress dialog can be updated here.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			// 更新下载进度
			mProgressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("ShangXing");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("ShangXing");
		MobclickAgent.onPause(this);
	}

	/**
	 * Maps each Volley error type to a status from 800 to 805 with a message and posts it as code
	 * -1. In Volley, NoConnectionError is a subclass of NetworkError, so the first branch already
	 * catches it.
	 */
	public void getErrMsg(VolleyError error) {
		if (handler != null) {
			General g = new General();
			if (error instanceof NetworkError) {
				g.sc = "800";
				g.mes = "未链接到服务器，请检查网络是否链接";
			} else if (error instanceof NoConnectionError) {
				g.sc = "800";
				g.mes = "未链接到服务器，请检查网络是否链接";
			} else if (error instanceof ServerError) {
				g.sc = "801";
				g.mes = "服务器返回错误";
			} else if (error instanceof AuthFailureError) {
				g.sc = "802";
				g.mes = "身份验证错误";
			} else if (error instanceof ParseError) {
				g.sc = "803";
				g.mes = "数据转换错误";
			} else if (error instanceof TimeoutError) {
				g.sc = "804";
				g.mes = "链接超时，请检查网络是否链接";
			} else {
				g.sc = "805";
				g.mes = "其他错误";
			}
			Message msg = handler.obtainMessage(-1);
			msg.obj = g;
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// isPulling is only logged here; nothing else reads it.
			Test.showLog(isPulling + "=================");
			if (isloaded) {
				return isloaded;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else
			return super.onKeyDown(keyCode, event);
	}
}
