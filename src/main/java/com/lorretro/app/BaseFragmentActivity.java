/*
 * Gives FragmentActivity screens the same base behaviour: a translucent status bar from API 19,
 * slide animations on navigation and back, and a gesture lock on restart. The lock is driven by
 * the int_tag counter, which onCreate sets to -1, the navigation helpers reset to 0 and onStop
 * lowers. business first fetches the server time and, in its success callback, fills the shared
 * params map and queues the request that apiRequest builds. The encrypted path adds a random
 * messengerid and does not put the body into params, and neither request gets a retry policy here.
 * getErrMsg sends errors from the time request to the subclass handler.
 */
package com.lorretro.app;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorretro.app.bean.General;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.SharedPreferencesUtil;
import com.lorretro.app.widget.SXApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public abstract class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Assigned by the subclass in initHandler; finish and onBackPressed set it to null, after
	 * which getErrMsg drops errors.
	 */
	protected Handler handler;
	/**
	 * Shared across business calls and never cleared here, so entries from earlier calls persist
	 * into later requests.
	 */
	protected HashMap<String, String> params;
	boolean iskitkat = false;
	/**
	 * Counts stops since the last helper navigation. Example: -1 after creation, -2 after the user
	 * leaves the app, and onRestart then shows the lock. After a helper navigation it is 0, then
	 * -1 on stop, so coming back shows no lock.
	 */
	public int int_tag=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			iskitkat = true;
		}

		// Starting at -1 means a single stop without a helper navigation reaches the -2 threshold.
		int_tag=-1;
		// Subclasses must assign handler here for getErrMsg to deliver anything.
		initHandler();
	}

	abstract void initHandler();

	/**
	 * Sets or clears only the translucent-status bit in the window attributes and leaves the other
	 * flags unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {  
        Window win = getWindow();  
        WindowManager.LayoutParams winParams = win.getAttributes();  
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
        if (on) {  
        	winParams.flags |= bits;  
        } else {  
        	// Masking with the complement clears just this bit.
        	winParams.flags &= ~bits;  
        }  
        win.setAttributes(winParams);  
    }  

	/**
	 * 带动画跳转页面
	 * 
	 */
	public void startActivityWithAnim(Class<?> tag) {
		int_tag=0;
		Intent i = new Intent(this, tag);
		startActivityWithAnim(i);
	}

	/**
	 * 带动画跳转页面
	 * 
	 */
	public void startActivityWithAnim(Intent intent) {
		// Resetting to 0 makes the coming onStop reach only -1, so returning from the new screen
		// does not trigger the lock.
		int_tag=0;
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_from_left);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// This also covers the lock screen launched from onRestart, so closing the lock does not
		// bring it back.
		int_tag=0;
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_from_left);
	}

	public void startActivityForResult(Class<?> tag, int requestCode) {
		int_tag=0;
		startActivityForResult(new Intent(this, tag), requestCode);
	}

	@Override
	public void onBackPressed() {
		if (SXApplication.getInstance().mRequestQueue != null) {
			// Cancels queued Volley requests tagged with this activity so no callback reaches a
			// screen that is closing.
			SXApplication.getInstance().mRequestQueue.cancelAll(this);
		}
		if (handler != null) {
			handler = null;
		}
		// The reverse of the forward slide used by the helpers.
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_from_right);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		if (SXApplication.getInstance().mRequestQueue != null) {
			SXApplication.getInstance().mRequestQueue.cancelAll(this);
		}
		if (handler != null) {
			handler = null;
		}
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_from_right);
		super.finish();
	}

	@Override 
	protected void onStop() {
		int_tag--;
		super.onStop();

	}
	
	
	 @Override 
	    protected void onRestart() {
		 super.onRestart();
		 // Shows the lock only after at least two stops with no helper navigation, with the
		 // getisMM preference set, a user logged in, and this app's activity on top of the
		 // frontmost task.
		 if((int_tag<=-2) && (SharedPreferencesUtil.getisMM(this))&&Login.isLogin(BaseFragmentActivity.this)&&!isApplicationBroughtToBackground(BaseFragmentActivity.this)){
			 startActivityForResult(GestureLockActivity.class,0);
		 }
	    }
	 
	 public static boolean isApplicationBroughtToBackground(final Context context) {  
		 	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		 	// Fetches only the frontmost task; an empty list is treated as not in the background.
		 	List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);  
	        if (!tasks.isEmpty()) {  
	            ComponentName topActivity = tasks.get(0).topActivity;  
	            if (!topActivity.getPackageName().equals(context.getPackageName())) {  
	                return true;  
	            }  
	        }  
	        return false;  
	    }  

	/**
	 * 请求服务端时间
	 */ 
	public void business(final boolean isEncrypt,final ApiRequest apiRequest,final String body) {  
		 // The API request is built only after the server time arrives; a failure here goes to
		 // getErrMsg and sends nothing further.
		 StringRequest stringRequest = new StringRequest(ConstantValue.APP_URI + "/server/time.action", 
                 new Response.Listener<String>() {  
					@Override
					public void onResponse(String serverTime) {  

						if (isEncrypt) {
							if (params == null) {
								params = new HashMap<String, String>();

								params.put("version", "1.0");
								params.put("agenterid", "889931");
								params.put("source", "1");

							}else {
								// Defaults are added only when version is absent, so a
								// caller-supplied version blocks all three defaults.
								if (!params.containsKey("version")) {
									params.put("version", "1.0");
									params.put("agenterid", "889931");
									params.put("source", "1");
								}
							}
							params.put("serverTime", serverTime);
							String timestamp=ConstantValue.format.format(new Date());
							// nextInt(999999) returns 0 to 999998, so miao ranges from 1 to 999999
							// and is never zero.
							int miao = new Random().nextInt(999999) + 1;
 							params.put("timestamp", timestamp);
							// messengerid is the same timestamp followed by miao formatted with
							// decimalFormat, so two requests made with the same timestamp differ
							// only in the random suffix.
							params.put("messengerid", timestamp
									+ ConstantValue.decimalFormat.format(miao));
							// The digest covers the plain body, although this path does not add
							// the body itself to params.
							String orgInfo = timestamp + ConstantValue.AES_PASSWORD + body;
							String md5Hex = new String(Hex.encodeHex(DigestUtils.md5(orgInfo)));
							params.put("digest", md5Hex);
						}
						else{
							// Without encryption only serverTime is added to whatever params
							// already holds.
							if(params==null)params=new HashMap<>();
							params.put("serverTime", serverTime);
						}

					 // No retry policy is set on either request here, unlike the plain activity
					 // base.
					 GsonRequest rep = apiRequest.Sendrequest(params);
						SXApplication.getInstance().addToRequestQueue(rep);
					}
				}, new Response.ErrorListener() {  
                     @Override  
                     public void onErrorResponse(VolleyError error) {  
                    	 getErrMsg(error);
                     }  
                 });  
		 SXApplication.getInstance().addToRequestQueue(stringRequest);
	}
	
	public void getErrMsg(VolleyError error){
		if (handler != null) {// handler 在 finish() 或返回键之后为空
			General g = new General();
			// Checks run in order and the first matching type sets sc; any other error gets 805.
			if (error instanceof NetworkError) {
				g.sc = "800";// 未链接到服务器
				g.mes = "\u672a\u94fe\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u94fe\u63a5";
			} else if (error instanceof NoConnectionError) {
				g.sc = "800";
				g.mes = "\u672a\u94fe\u63a5\u5230\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u94fe\u63a5";
			} else if (error instanceof ServerError) {
				g.sc = "801";// 服务器返回错误
				g.mes = "\u670d\u52a1\u5668\u8fd4\u56de\u9519\u8bef";
			} else if (error instanceof AuthFailureError) {
				g.sc = "802";// 身份验证错误
				g.mes = "\u8eab\u4efd\u9a8c\u8bc1\u9519\u8bef";
			} else if (error instanceof ParseError) {
				g.sc = "803";// 数据转换错误
				g.mes = "\u6570\u636e\u8f6c\u6362\u9519\u8bef";
			} else if (error instanceof TimeoutError) {
				g.sc = "804";// 连接超时
				g.mes = "\u94fe\u63a5\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u94fe\u63a5";
			} else {
				g.sc = "805";// 其他错误
				g.mes = "\u5176\u4ed6\u9519\u8bef";
			}
			// what -1 marks a failure for the subclass handler, with the General carried as obj.
			Message msg = handler.obtainMessage(-1);
			msg.obj = g;
			handler.sendMessage(msg);// 处理失败情况
		}
	}
}
