/*
 * A Volley request that decodes the response body with the charset from its headers. It hands the
 * text to the caller's GsonCall bean, which parses it in place, and delivers that same bean to the
 * listener. An optional map replaces Volley's default form parameters. Calling cancel makes later
 * parsing return an error.
 */
package com.lorretro.app.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Test;

import java.util.Iterator;
import java.util.Map;

public class GsonRequest extends Request<GsonCall> {
	private final Response.Listener<GsonCall> mListener;
	private final GsonCall mGsonCall;
	/**
	 * When non-null, this map is returned as the POST form parameters in place of Volley's
	 * default.
	 */
	private Map<String, String> map;
	/** Socket timeout in milliseconds */
	private static final int REQUEST_TIMEOUT_MS = 6000;
	/** Number of retries */
	private static final int REQUEST_MAX_RETRIES = 1;
	/** Backoff multiplier */
	private static final float BACKOFF_MULT = 1f;

	private static RetryPolicy mRetryPolicy;
	private String url;
	/**
	 * Set by cancel, and checked during parsing so a cancelled request never fills the bean.
	 */
	boolean iscancel = false;

	public GsonRequest(int method, String url,
			Response.Listener<GsonCall> listener,
			Response.ErrorListener errorListener, GsonCall gsonCall) {
		super(method, url, errorListener);
		this.url = url;
		mListener = listener;
		mGsonCall = gsonCall;
		getDefaultRetryPolicy();
	}

	/**
	 *
	 * @param gsonCall
	 *            封装的参数bean
	 * @param map
	 *            不走自己默认的getParam()方法,改为走自定义的方法获得参数,采用此方法需将用到的变量在bean里面
	 *            都给定义好
	 */
	public GsonRequest(int method, String url,
			Response.Listener<GsonCall> listener,
			Response.ErrorListener errorListener, GsonCall gsonCall,
			Map<String, String> map) {
		// Stores the parameter map so that getParams returns it instead of the superclass result.
		super(method, url, errorListener);
		this.url = url;
		mListener = listener;
		mGsonCall = gsonCall;
		this.map = map;
		Test.showLog("url==" + url);
		getDefaultRetryPolicy();
	}

	@Override
	protected Response<GsonCall> parseNetworkResponse(NetworkResponse response) {
		Response<GsonCall> result;
		if(!iscancel){
		try {
			// Decodes with the charset named in the response headers.
			String gsonStr = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Test.showLog("返回的json数据" + gsonStr);
			// Changes the bean passed to the constructor, so the listener gets that same object
			// back.
			mGsonCall.fromString(gsonStr);
			result = Response.success(mGsonCall,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any exception thrown while decoding or in fromString becomes a ParseError, which
			// goes to the error listener.
			result = Response.error(new ParseError(e));
		}
		}
		else{
			// Once cancel has run, no decoding is tried and an error response is returned.
			result= Response.error(null);
		}
		return result;
	}

	@Override
	protected void deliverResponse(GsonCall t) {
		// The listener gets the filled bean.
		mListener.onResponse(t);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		if (map == null) {
			return super.getParams();
		} else {
			// In test mode, each parameter is logged as key:value before sending.
			if (ConstantValue.IS_TEST) {
				Iterator<String> iterator = map.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = map.get(key);
					Test.showLog(key + ":" + value);
				}
			}
			return map;
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		// The flag is set after Volley's own cancel, so a response already being handled will skip
		// parsing.
		iscancel = true;
	
	}

	public static RetryPolicy getDefaultRetryPolicy() {
		// Built once on first use with a 6000 ms timeout, one retry and backoff multiplier 1.
		// Later calls return the same shared instance.
		if (mRetryPolicy == null) {
			mRetryPolicy = new DefaultRetryPolicy(
					/** 6s */
					REQUEST_TIMEOUT_MS,
					REQUEST_MAX_RETRIES,
					BACKOFF_MULT);
		}
		return mRetryPolicy;
	}

}
