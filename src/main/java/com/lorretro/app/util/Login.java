/*
 * Thin facade over SharedPreferencesUtil's login methods, so login state lives in the "user"
 * preferences file.
 */
package com.lorretro.app.util;

import android.content.Context;

import com.lorretro.app.bean.User;

public class Login {
	public static User getLoginUser(Context context){
		return SharedPreferencesUtil.getLoginUser(context);
	}
	public static boolean isLogin(Context context){
		return SharedPreferencesUtil.isLogin(context);
	}
	/**
	 * Stores the credentials and also marks the user as logged in.
	 */
	public static void setLogin(Context context,User user){
		SharedPreferencesUtil.setLoginUser(context, user);
	}
	public static void logOut(Context context){
		SharedPreferencesUtil.logOut(context);
	}
}
