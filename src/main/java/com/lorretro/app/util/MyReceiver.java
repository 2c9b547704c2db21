/*
 * Handles JPush broadcasts by intent action. A custom message becomes a notification with a custom
 * layout, and tapping it opens a screen chosen from the JSON extras. An opened JPush notification
 * starts that kind of screen directly. Both paths read jtype and, for jtype 2, jumpModule, and
 * fall back to MainActivity tab "0" when the JSON cannot be read, but their routing for jumpModule
 * 5 and 6 differs. The remaining actions start nothing.
 */
package com.lorretro.app.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.lorretro.app.DetailActivity;
import com.lorretro.app.DetailGonggaoActivity;
import com.lorretro.app.DetailShanxingbaoActivity;
import com.lorretro.app.DetailTransActivity;
import com.lorretro.app.HtmlActivity;
import com.lorretro.app.LetterDetailActivity;
import com.lorretro.app.MainActivity;
import com.lorretro.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "test";

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// Title and message text fill the custom notification layout below.
			String title = bundle.getString(JPushInterface.EXTRA_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			// The target is built here but launched only when the user taps the notification,
			// through the PendingIntent.
			Intent i = null;
			try {
				String extenstr = bundle.getString(JPushInterface.EXTRA_EXTRA);
				JSONObject jo = new JSONObject(extenstr);
				// jtype picks the target: 1 opens an announcement detail by id, 2 a module chosen
				// by jumpModule, and 3 a web page by url. getString throws JSONException when a
				// key is missing, which sends control to the fallback.
				String jtype = jo.getString("jtype");

				if (jtype.equals("1")) {
					String id = jo.getString("id");
					i = new Intent(context, DetailGonggaoActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("id", id);
				} else if (jtype.equals("2")) {
					// jumpModule 1 and 2 open MainActivity at tabs "0" and "2"; 3 and 4 open
					// DetailActivity with type "2" or "0" for bid; 5 and 6 use typeid and
					// letterId; any other value opens tab "0".
					String jumpModule = jo.getString("jumpModule");
					if (jumpModule.equals("1")) {
						i = new Intent(context, MainActivity.class);
						i.putExtra("tab_type", "0");
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else if (jumpModule.equals("2")) {
						i = new Intent(context, MainActivity.class);
						i.putExtra("tab_type", "2");
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else if (jumpModule.equals("3")) {
						i = new Intent(context, DetailActivity.class);
						i.putExtra("type", "2");
						i.putExtra("id", jo.getString("bid"));
						i.putExtra("statusButton", "立即投资");
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else if (jumpModule.equals("4")) {
						i = new Intent(context, DetailActivity.class);
						i.putExtra("type", "0");
						i.putExtra("id", jo.getString("bid"));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("statusButton", "立即投资");

					}else if(jumpModule.equals("5")){
						// Differs from the opened-notification path, where module 5 goes to
						// DetailTransActivity and module 6 goes to DetailShanxingbaoActivity, both
						// keyed by bid.
						i = new Intent(context, DetailShanxingbaoActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("id",jo.getString("typeid"));
					}else if(jumpModule.equals("6")){
						i = new Intent(context, LetterDetailActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("id",jo.getString("letterId"));
					}else {
						i = new Intent(context, MainActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("tab_type", "0");
					}

				} else if (jtype.equals("3")) {
					String url = jo.getString("url");
					i = new Intent(context, HtmlActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("url", url);
				}
			} catch (JSONException e) {

				// Any missing key or unreadable extra, including one hit after a module was
				// chosen, replaces the target with MainActivity tab "0".
				i = new Intent(context, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("tab_type", "0");

			}

			// unknown jtype: open the main page like the error path
			if (i == null) {
				i = new Intent(context, MainActivity.class);
				i.putExtra("tab_type", "0");
			}

			// One timestamp feeds both the time label and setWhen, so the two agree.
			long time = System.currentTimeMillis();
			// The label shows only year, month and day, not the time of day.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date=new Date(time);

			// 获取系统服务 ,以便获取 到notificationManager
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// A fixed id means each new message replaces the previous notification instead of
			// stacking a new one.
			int notifyId =101;

			// 建立自定义内容的 notification，部分低端手机适配不好
			RemoteViews view_custom = new RemoteViews(context.getPackageName(), R.layout.view_custom);
			view_custom.setImageViewResource(R.id.custom_icon, R.drawable.ic_launcher);
			view_custom.setTextViewText(R.id.tv_custom_title, title);
			view_custom.setTextViewText(R.id.tv_custom_content, content);
			view_custom.setTextViewText(R.id.tv_custom_time, formatter.format(date));
			// Adds NEW_TASK to every target, including the fallback built without it, because the
			// activity is started from outside any task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// With request code 1 and FLAG_UPDATE_CURRENT, a new message for the same target
			// activity updates the existing PendingIntent's extras instead of keeping stale ones.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder mBuilder = 
				new NotificationCompat.Builder(context);
			mBuilder.setContent(view_custom)
					.setContentIntent(pendingIntent)
					.setWhen(time)
					.setPriority(Notification.PRIORITY_DEFAULT)
					.setOngoing(false)
					.setSmallIcon(R.drawable.ic_launcher);
			Notification notification = mBuilder.build();
			// AUTO_CANCEL removes the notification once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The expanded view reuses the collapsed custom layout.
			notification.bigContentView = view_custom;

			mNotificationManager.notify(notifyId, notification);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// Same JSON routing as for custom messages, but each branch starts its activity at
			// once; a jtype other than 1, 2 or 3 starts nothing here.
			try {
				String extenstr = bundle.getString(JPushInterface.EXTRA_EXTRA);
				JSONObject jo = new JSONObject(extenstr);
				String jtype = jo.getString("jtype");

				if (jtype.equals("1")) {
					String id = jo.getString("id");
					Intent i = new Intent(context, DetailGonggaoActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("id", id);
					context.startActivity(i);
				} else if (jtype.equals("2")) {
					String jumpModule = jo.getString("jumpModule");
					
					if (jumpModule.equals("1")) {
						Intent i = new Intent(context, MainActivity.class);
						i.putExtra("tab_type", "0");
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						context.startActivity(i);
					} else if (jumpModule.equals("2")) {
						Intent i = new Intent(context, MainActivity.class);
						i.putExtra("tab_type", "2");
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						context.startActivity(i);
					} else if (jumpModule.equals("3")) {
						Intent i = new Intent(context, DetailActivity.class);
						i.putExtra("type", "2");
						i.putExtra("id", jo.getString("bid"));
						i.putExtra("statusButton", "立即投资");
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						context.startActivity(i);
					} else if (jumpModule.equals("4")) {
						Intent i = new Intent(context, DetailActivity.class);
						i.putExtra("type", "0");
						i.putExtra("id", jo.getString("bid"));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("statusButton", "立即投资");
						context.startActivity(i);
					}else if(jumpModule.equals("5")){
						// Module 5 passes bid under the extra name zqApplyId rather than id.
						Intent i = new Intent(context, DetailTransActivity.class);
						i.putExtra("zqApplyId",jo.getString("bid"));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}else if(jumpModule.equals("6")){
						Intent i = new Intent(context, DetailShanxingbaoActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("id",jo.getString("bid"));
						context.startActivity(i);
					}else {
						Intent i = new Intent(context, MainActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("tab_type", "0");
						context.startActivity(i);
					}

				} else if (jtype.equals("3")) {
					String url = jo.getString("url");
					Intent i = new Intent(context, HtmlActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("url", url);
					context.startActivity(i);
				}
			} catch (JSONException e) {

				// Parse errors, including a missing key, open MainActivity at tab "0".
				Intent i = new Intent(context, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("tab_type", "0");
				context.startActivity(i);

			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one line per extra, reading the notification id as int and the connection flag as
		// boolean, because getString returns null for values of other types.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}
			else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
}
