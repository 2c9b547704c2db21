package com.lorretro.app.network;

/**
 * Interface fields are implicitly public static final, so sc and mes are fixed constants, not
 * per-response values.
 */
public interface ResponseBackBean {
	/**
	 * sc 200:请求ok 1:需要登录或重新登录; mes: 为返回提示信息
	 */
	public String sc = "";
	public String mes = "";
}
