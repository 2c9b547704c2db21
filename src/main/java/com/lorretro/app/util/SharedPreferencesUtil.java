/*
 * Reads and writes app flags and the logged-in user in the preference files "isFirstversion",
 * "isFirstUse", "user" and "isAs", and clears "mima" on logout. Most state shares the "user" file:
 * login fields, hasLogin, isCreate, isPush, isMM and areaVersion. Each write uses commit(), which
 * writes synchronously before returning.
 */
package com.lorretro.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorretro.app.bean.User;

public class SharedPreferencesUtil {

	public static String getVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences("isFirstversion",
				Context.MODE_PRIVATE);
		// Returns "0" when no version has been saved.
		return sp.getString("isFirstversion", "0");
	}

	void setVersion(String str, Context context) {
		SharedPreferences sp = context.getSharedPreferences("isFirstversion",
				Context.MODE_PRIVATE);
		sp.edit().putString("isFirstversion", str).commit();
	}

	/**
	 * 是否是第一次使用
	 */
	public static boolean isFirstUse(Context con) {
		SharedPreferences sp = con.getSharedPreferences("isFirstUse",
				Context.MODE_PRIVATE);
		// True until setNotFirst stores false; a missing file or key counts as first use.
		return sp.getBoolean("isFirstUse", true);
	}

	public static void setNotFirst(Context con) {
		SharedPreferences sp = con.getSharedPreferences("isFirstUse",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("isFirstUse", false).commit();
	}
	
	public static int getAreaVersion(Context con) {
		SharedPreferences sp = con.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Returns a fixed default when nothing is stored; FileMangerHelper stores 1 after copying
		// the asset, and the given version after saving JSON.
		return sp.getInt("areaVersion", 20160205);
	}
	
	public static void setAreaVersion(Context con, int areaVersion) {
		SharedPreferences sp = con.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		sp.edit().putInt("areaVersion", areaVersion).commit();
	}

	public static void setLoginUser(Context context, User user) {
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A null getter value is stored as a removed key, which getLoginUser then reads back as
		// "".
		editor.putString("loginName", user.getLoginName());
		editor.putString("userId", user.getUserId());
		editor.putString("token", user.getToken());
		editor.putString("mobilePhone", user.getMobilePhone());
		// hasLogin marks the session as active; isCreate is set to true on login as well.
		editor.putBoolean("hasLogin", true);
		editor.putBoolean("isCreate", true);
		editor.commit();

	}


	public static User getLoginUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Always returns a User, even when logged out, with missing fields as empty strings, so
		// check isLogin rather than testing for null.
		User user = new User();
		user.setLoginName(sp.getString("loginName", ""));
		user.setUserId(sp.getString("userId", ""));
		user.setMobilePhone(sp.getString("mobilePhone", ""));
		user.setToken(sp.getString("token", ""));
		return user;
	}

	public static boolean isLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return sp.getBoolean("hasLogin", false);
	}

	
	public static void setIsLogin(Context context,boolean isLogin) {
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("hasLogin", isLogin);
		editor.commit();
	}
	/**
	 * Clears only hasLogin: loginName, userId, token and mobilePhone stay in "user", so
	 * getLoginUser still returns them afterward.
	 */
	public static void logOut(Context context) {
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("hasLogin", false);
		editor.putBoolean("isCreate", true);
		editor.commit();
		SharedPreferences mima=context.getSharedPreferences("mima", Context.MODE_PRIVATE);
		// Wipes every key in the "mima" file, not just one entry.
		mima.edit().clear().commit();
	}

	public static boolean getisCreate(Context context) {
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return sp.getBoolean("isCreate", false);
	}

	public static void setisCreate(Context context, boolean isCreate) {
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isCreate", isCreate);
		editor.commit();
	}
	public static boolean getisAs(Context context,String loginName) {
		SharedPreferences sp = context.getSharedPreferences("isAs",
				Context.MODE_PRIVATE);
		// The key is loginName with "isAs" appended, so each login name has its own flag; "user1"
		// reads "user1isAs".
		return sp.getBoolean(loginName+"isAs", false);
	}

	public static void setisAs(Context context, boolean isAs,String loginName) {
		SharedPreferences sp = context.getSharedPreferences("isAs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(loginName+"isAs", isAs);
		editor.commit();
	}
	public static void clearIsAs(Context context){
		SharedPreferences sp = context.getSharedPreferences("isAs",
				Context.MODE_PRIVATE);
		// Clears the flag for every login name at once.
		sp.edit().clear().commit();
	}
	
	public static boolean getisPush(Context context) {
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Push defaults to on when unset, whereas isMM below defaults to off.
		return sp.getBoolean("isPush", true);
	}

	public static void setisPush(Context context, boolean isPush) {
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isPush", isPush);
		editor.commit();
	}
	
	
	public static boolean getisMM(Context context) {
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return sp.getBoolean("isMM", false);
	}

	public static void setisMM(Context context, boolean isMM) {
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isMM", isMM);
		editor.commit();
	}
}
