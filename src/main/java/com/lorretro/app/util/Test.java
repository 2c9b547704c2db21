/*
 * Logs at error level under the tag "test", but only while ConstantValue.IS_TEST is true.
 */
package com.lorretro.app.util;

import android.util.Log;

public class Test {
	public static void showLog(String logContent){
		if (ConstantValue.IS_TEST) {
			Log.e("test", logContent);
		}
	}
	
	
}
