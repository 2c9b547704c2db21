package com.lorretro.app.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenDetail {
	/** The screen's metrics; callers read widthPixels and heightPixels. */
	public static DisplayMetrics getScreenDetail(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
