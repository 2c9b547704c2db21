/*
 * Holds app-wide static settings: a test flag, server addresses that system properties can
 * override, shared date and number formats, the SDK level and a download directory on external
 * storage.
 */
package com.lorretro.app.util;

import android.os.Build;
import android.os.Environment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class ConstantValue {
	public static boolean IS_TEST = false;
	public static int WIDTH=0;

	public static String AES_PASSWORD="YOUR_AES_PASSWORD";
	/**
	 * The system properties lorretro.app_uri and lorretro.ip replace these defaults, and they are
	 * read only once, when the class loads.
	 */
	public static String APP_URI = System.getProperty("lorretro.app_uri", "http://www.app-server.example:8888/app");
	public static String ip = System.getProperty("lorretro.ip", "http://www.app-server.example");
	public static SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	public static SimpleDateFormat format1 = new SimpleDateFormat(
			"yyyy.MM.dd");
	/**
	 * Zero-pads to six digits, so 42 formats as "000042".
	 */
	public static DecimalFormat decimalFormat = new DecimalFormat("000000");
	public static int sdk_int = Build.VERSION.SDK_INT;
	public  static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/shanxing/download/"; 
	String AGENTERID="YOUR_AGENT_ID";
	String SOURCE="1";
	String md5mm="YOUR_AES_PASSWORD";
	
}
