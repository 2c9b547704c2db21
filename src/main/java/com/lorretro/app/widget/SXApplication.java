package com.lorretro.app.widget;

import android.app.Activity;
import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.LinkedList;
import java.util.List;

/**
 * Application singleton: holds the shared Volley queue, the one-shot reload flag and the list of
 * opened activities that exit() finishes.
 */
public class SXApplication extends Application {
	// Set at login; screens read it in onResume to reload once, then reset it.
	public static boolean isResume;
	private static SXApplication instance;
	public RequestQueue mRequestQueue;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static SXApplication getInstance() {
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		mRequestQueue.add(req);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every registered activity.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
