/*
 * Runs a gesture lock screen that either records a new pattern or checks a drawn one against the
 * stored pattern, with the mode held in the static GestureLock.isCreate and saved through
 * SharedPreferencesUtil. The pattern lives in the "mima" preferences as a "size" count plus one
 * int per "mima"+index key. The GestureLock listener drives every state change, while background
 * threads wait one second and then post message 0 so the handler resets the grid and prompt on the
 * main thread. Both alternative-login links go through business(), which fetches server time,
 * builds signed parameters and queues the logout request, whose outcome reaches the handler as
 * message 1 or -1.
 */
package com.lorretro.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorretro.app.bean.General;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.SharedPreferencesUtil;
import com.lorretro.app.util.Test;
import com.lorretro.app.widget.GestureLock;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GestureLockActivity extends Activity {
	private  GestureLock gesture_lock;
	private Animation shakeAnim;
	private TextView tip_TV,left_TV,right_TV;
	private Handler handler;
	/**
	 * Maps grid index 0 to 8 to its preview cell, so a recorded index can be painted green and
	 * every cell can be reset.
	 */
	private Map<Integer, View> views;
	private LinearLayout gesturepwd_setting_preview;
	private LoadingWindow loadingWindow;
	/**
	 * Built lazily on the first business() call and then reused; each later call overwrites
	 * serverTime, and in encrypted mode also timestamp, body and digest.
	 */
	protected HashMap<String,String> params;
	/**
	 * Set true when a request chain starts and cleared by the handler or the time-request error
	 * listener.
	 */
	boolean isPulling = false;
	private View gesturepwd_setting_preview_0,gesturepwd_setting_preview_1,gesturepwd_setting_preview_2,gesturepwd_setting_preview_3,
			gesturepwd_setting_preview_4,gesturepwd_setting_preview_5,gesturepwd_setting_preview_6,gesturepwd_setting_preview_7,gesturepwd_setting_preview_8;
	/**
	 * Taken from the intent: "1" means verify the old pattern and then create a new one, "2" means
	 * open MainActivity after a match, and anything else just finishes on a match.
	 */
	private String tab_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesturelock);
		tab_type = getIntent().getStringExtra("tab_type");
		gesturepwd_setting_preview = (LinearLayout) findViewById(R.id.gesturepwd_setting_preview);
		views = new HashMap<Integer, View>();
		gesturepwd_setting_preview_0 = findViewById(R.id.gesturepwd_setting_preview_0);
		gesturepwd_setting_preview_1 = findViewById(R.id.gesturepwd_setting_preview_1);
		gesturepwd_setting_preview_2 = findViewById(R.id.gesturepwd_setting_preview_2);
		gesturepwd_setting_preview_3 = findViewById(R.id.gesturepwd_setting_preview_3);
		gesturepwd_setting_preview_4 = findViewById(R.id.gesturepwd_setting_preview_4);
		gesturepwd_setting_preview_5 = findViewById(R.id.gesturepwd_setting_preview_5);
		gesturepwd_setting_preview_6 = findViewById(R.id.gesturepwd_setting_preview_6);
		gesturepwd_setting_preview_7 = findViewById(R.id.gesturepwd_setting_preview_7);
		gesturepwd_setting_preview_8 = findViewById(R.id.gesturepwd_setting_preview_8);
		views.put(0, gesturepwd_setting_preview_0);
		views.put(1, gesturepwd_setting_preview_1);
		views.put(2, gesturepwd_setting_preview_2);
		views.put(3, gesturepwd_setting_preview_3);
		views.put(4, gesturepwd_setting_preview_4);
		views.put(5, gesturepwd_setting_preview_5);
		views.put(6, gesturepwd_setting_preview_6);
		views.put(7, gesturepwd_setting_preview_7);
		views.put(8, gesturepwd_setting_preview_8);
		gesture_lock = (GestureLock) findViewById(R.id.gesture_lock);
		loadingWindow = new LoadingWindow(GestureLockActivity.this,gesture_lock);
		tip_TV = (TextView) findViewById(R.id.tip_TV);
		left_TV = (TextView) findViewById(R.id.left_TV);
		right_TV = (TextView) findViewById(R.id.right_TV);
		tip_TV.setTextColor(getResources().getColor(android.R.color.white));
		if(tab_type!=null&&tab_type.equals("1")){
			tip_TV.setText("验证旧手势密码");
		}else{
			tip_TV.setText("请输入手势密码");
		}
		
		shakeAnim = AnimationUtils.loadAnimation(GestureLockActivity.this, R.anim.shake_x);
		// The stored flag picks the mode for this screen; since the field is static, GestureLock
		// sees the same value.
		GestureLock.isCreate = SharedPreferencesUtil.getisCreate(this);
		gesturepwd_setting_preview.setBackgroundResource(R.drawable.ic_launcher);
		if(!GestureLock.isCreate){
			// Rebuilds the saved pattern; with no "size" key the array is empty, and a missing
			// index key reads as -1.
			SharedPreferences sp = getSharedPreferences("mima", Context.MODE_PRIVATE);
			int length = sp.getInt("size", 0);
			int[] correct = new int[length];
			for (int i = 0; i < length; i++) {
				correct[i]=sp.getInt("mima"+i, -1);
			}
			right_TV.setVisibility(View.VISIBLE);
			left_TV.setText("忘记手势密码?");
			right_TV.setText("其他方式登录");
			left_TV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loadingWindow.show();
					logout();
				}
			});
			right_TV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadingWindow.show();
					logout();
				}
			});
			// In verify mode both links trigger the same logout chain under a loading window.
			gesture_lock.setCorrectGesture(correct);
		}else{
			tip_TV.setText("创建手势密码");
			left_TV.setText("在登录软件之后自动启动");
			right_TV.setVisibility(View.GONE);
			// In create mode, a single -1 entry is set as the expected gesture until a real
			// pattern is saved.
			gesture_lock.setCorrectGesture(new int[]{-1});
		}
		
		gesture_lock.setOnGestureEventListener(new GestureLock.OnGestureEventListener() {
			
			@Override
			public void onGestureEvent(boolean matched) {
				// Input is disabled on each event and comes back either directly, through message
				// 0 after the delay, or when the lockout timer finishes.
				gesture_lock.setTouchable(false);
				if(GestureLock.isCreate){
					if (matched) {
						gesturepwd_setting_preview.setBackgroundResource(R.drawable.gesture_create_grid_bg);
						int[] correct = new int[gesture_lock.list.size()];
						SharedPreferences sp = getSharedPreferences("mima", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// The count is written with the indices so the read loop in onCreate knows
						// how many keys to load; commit() writes synchronously before the mode
						// switches.
						editor.putInt("size", correct.length);
						for (int i = 0; i < correct.length; i++) {
							editor.putInt("mima"+i, gesture_lock.list.get(i));
							correct[i]=gesture_lock.list.get(i);
							if(views.containsKey(gesture_lock.list.get(i))){
								views.get(gesture_lock.list.get(i)).setBackgroundColor(Color.GREEN);
							}
						}
						editor.commit();
						// The drawn list becomes the expected gesture, so the next attempt in
						// verify mode must repeat it.
						gesture_lock.setCorrectGesture(correct);
						gesture_lock.clear();
						GestureLock.isCreate = false;
						SharedPreferencesUtil.setisCreate(GestureLockActivity.this,false);
						tip_TV.setTextColor(getResources().getColor(android.R.color.white));
						tip_TV.setText("再次输入手势密码");
						right_TV.setVisibility(View.GONE);
						left_TV.setText("重新创建手势密码");
						// This link replaces the logout behaviour and returns to create mode,
						// restoring every preview cell to the trans drawable.
						left_TV.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								GestureLock.isCreate = true;
								SharedPreferencesUtil.setisCreate(GestureLockActivity.this,true);
								tip_TV.setTextColor(getResources().getColor(android.R.color.white));
								tip_TV.setText("创建手势密码");
								right_TV.setVisibility(View.GONE);
								left_TV.setText("在登录软件之后自动启动");
								left_TV.setClickable(false);
								gesture_lock.clear();
								for(Map.Entry<Integer, View>entry : views.entrySet()){
									entry.getValue().setBackgroundResource(R.drawable.trans);
								}
							}
						});
						gesture_lock.setTouchable(true);
					}else{
						// A failed creation is reported as a pattern shorter than 4 points, shown
						// in red with a shake.
						tip_TV.setText("手势密码长度不能小于4");
						tip_TV.setTextColor(Color.RED);
						tip_TV.startAnimation(shakeAnim);
						// The prompt is reset from a background thread after one second, so the
						// red text stays visible; the reset is posted to the handler because views
						// must be changed on the main thread.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(handler!=null){
									Message msg = new Message();
									msg.what=0;
									msg.obj = "创建手势密码";
									handler.sendMessage(msg);
								}
							}
						}).start();
					}
				}else{
					if (matched) {
						if(tab_type!=null&&tab_type.equals("1")){
							// The old pattern was verified, so create mode is restored, all "mima"
							// keys are cleared, and tab_type becomes "2". The next creation and
							// repeat then open MainActivity.
							GestureLock.isCreate = true;
							SharedPreferencesUtil.setisCreate(GestureLockActivity.this,true);
							gesture_lock.setCorrectGesture(new int[]{-1});
							SharedPreferences sp = getSharedPreferences("mima", Context.MODE_PRIVATE);
							sp.edit().clear().commit();
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if(handler!=null){
										Message msg = new Message();
										msg.what=0;
										msg.obj = "创建新的手势密码";
										handler.sendMessage(msg);
									}
								}
							}).start();
							tab_type = "2";
						}else if(tab_type!=null&&tab_type.equals("2")){
							Intent i = new Intent(GestureLockActivity.this,MainActivity.class);
							i.putExtra("tab_type", "2");
							startActivity(i);
							overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
							finish();
						}else{
							// A plain unlock closes this screen and returns to whatever was
							// beneath it.
							finish();
						}
					}else{
						tip_TV.setText("手势密码不正确,请重新输入");
						tip_TV.setTextColor(Color.RED);
						tip_TV.startAnimation(shakeAnim);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(handler!=null){
									Message msg = new Message();
									msg.what=0;
									// tab_type is read when the thread wakes, so a value changed
									// during the delay picks the prompt.
									if(tab_type!=null&&tab_type.equals("1")){
										msg.obj = "验证旧手势密码";
									}else{
										msg.obj = "请再次重新输入";
									}
									handler.sendMessage(msg);
								}
							}
						}).start();
					}
				}
			}

			@Override
			public void onUnmatchedExceedBoundary() {
				// Raised by GestureLock after repeated misses; the grid stays locked until the
				// timer below finishes.
				gesture_lock.setTouchable(false);
				timer.start();
			}

			@Override
			public void onBlockSelected(int cId) {
				
			}
		});
		
		initHandler();
	}
	

	/**
	 * A 30-second lockout ticking every second; the displayed seconds use integer division, so
	 * 29500 ms remaining shows 29.
	 */
	CountDownTimer timer = new CountDownTimer(30000, 1000) {			
		public void onTick(long millisUntilFinished) {
			tip_TV.setText("手势密码输入5次错误!"+millisUntilFinished/1000+"秒后才能输入");
		}

		public void onFinish() {
			gesture_lock.clear();
			tip_TV.setText("请输入手势密码");
			gesture_lock.setTouchable(true);
		}
	}; 
	/**
	 * Sends the logged-in user's id and token as an encrypted body to the logout endpoint; sc
	 * "200" becomes message 1, any other reply message -1, and transport errors go through
	 * getErrMsg.
	 */
	private void logout(){
		business(true, new ApiRequest() {

			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				General general = new General();
				GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI + "/user/logout.action",
						new Response.Listener<GsonCall>() {
							@Override
							public void onResponse(GsonCall gsonCall) {
								if (handler != null) {
									General result = (General) gsonCall;
									if (result.sc.equals("200")) {
										Message message = handler.obtainMessage(1);
										message.obj = result;
										handler.sendMessage(message);

									} else {
										Message message = handler.obtainMessage(-1);
										message.obj = result;
										handler.sendMessage(message);

									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								getErrMsg(error);
							}
						}, general, params);
				return req;
			}


		}, getparamMsg(Login.getLoginUser(this).getUserId(),Login.getLoginUser(this).getToken()));
	}
	/**
	 * Wraps the id and token in a JSON string; String.valueOf turns a null into the text "null",
	 * and a JSONException leaves the result as an empty string.
	 */
	private String getparamMsg(String userId,String token) {
		String str = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", String.valueOf(userId));
			jsonObject.put("token", String.valueOf(token));
			str = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * Message 0 re-enables the grid and shows msg.obj as the prompt; 1 ends a successful logout by
	 * opening MainActivity with tab_type "2"; -1 carries a General whose sc "1" sends the user to
	 * LoginActivity, while any other code is shown as a toast.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					gesture_lock.setTouchable(true);
					gesture_lock.clear();
					tip_TV.setTextColor(getResources().getColor(android.R.color.white));
					tip_TV.setText((String) msg.obj);
					break;
				case 1:
					isPulling = false;
					loadingWindow.dismiss();
					Intent i = new Intent(GestureLockActivity.this,MainActivity.class);
					i.putExtra("tab_type", "2");
					startActivity(i);
					break;
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					if(g.sc.equals("1")){
						Intent intent = new Intent(GestureLockActivity.this,LoginActivity.class);
						intent.putExtra("type", "0");
						startActivity(intent);
						finish();
					}else{
						MsgUtil.showToast(GestureLockActivity.this, g.mes);
					}
					break;

				}
			}
		};
	}

	/**
	 * Two-step chain: first requests the server time, then fills params and asks apiRequest for
	 * the real request, which is queued with the default retry policy. With isEncrypt the fixed
	 * fields are added once, body is AES-encrypted, and digest signs the local timestamp, key and
	 * plain body.
	 */
	public void business(boolean isEncrypt,final ApiRequest apiRequest,final String body) {
		isPulling = true;
		StringRequest stringRequest = new StringRequest(ConstantValue.APP_URI + "/server/time.action",
				new Response.Listener<String>() {
					public void onResponse(String serverTime) {
						Test.showLog(serverTime);
						isPulling = true;
						if (isEncrypt) {
							if(params == null){
								params = new HashMap<String,String>();
								params.put("version","1.0");
								params.put("agenterid","889931");
								params.put("source","1");
							}
							params.put("serverTime", serverTime); // 获取服务端时间
							String time = ConstantValue.format.format(new Date());
							params.put("timestamp", time);
							params.put("body", Cryptos.aesEncrypt(body, ConstantValue.AES_PASSWORD));
							String orgInfo = time + ConstantValue.AES_PASSWORD + body;
							// encodeHex gives lowercase hex, so the digest is always 32
							// characters.
							String md5Hex = new String(Hex.encodeHex(DigestUtils.md5(orgInfo)));
							params.put("digest", md5Hex);
						}else{
							if(params == null){
								params = new HashMap<String,String>();
							}
							params.put("serverTime", serverTime); // 获取服务端时间
						}
						GsonRequest rep = apiRequest.Sendrequest(params);
						rep.setRetryPolicy(GsonRequest.getDefaultRetryPolicy());
						SXApplication.getInstance().addToRequestQueue(rep);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// If the time request itself fails, the second request is never sent; the
						// error is reported through the same -1 path.
						isPulling = false;
						getErrMsg(error);
					}
				});
		stringRequest.setRetryPolicy(GsonRequest.getDefaultRetryPolicy());
		SXApplication.getInstance().addToRequestQueue(stringRequest);
	}

	/**
	 * 处理接口错误的方法
	 */
	public void getErrMsg(VolleyError error) {
		if (handler != null) {
			General general = new General();
			// In Volley NoConnectionError extends NetworkError, so it is caught by the first
			// branch and gets the same code; codes 800 to 805 never equal "1", so the handler
			// always shows them as a toast.
			if (error instanceof NetworkError) {
				general.sc = "800";
				general.mes = "未链接到服务器，请检查网络是否链接";
			} else if (error instanceof NoConnectionError) {
				general.sc = "800";
				general.mes = "未链接到服务器，请检查网络是否链接";
			} else if (error instanceof ServerError) {
				general.sc = "801";
				general.mes = "服务器返回错误";
			} else if (error instanceof AuthFailureError) {
				general.sc = "802";
				general.mes = "身份验证错误";
			} else if (error instanceof ParseError) {
				general.sc = "803";
				general.mes = "数据转换错误";
			} else if (error instanceof TimeoutError) {
				general.sc = "804";
				general.mes = "链接超时，请检查网络是否链接";
			} else {
				general.sc = "805";
				general.mes = "其他错误";
			}
			Message message = handler.obtainMessage(-1);
			message.obj = general;
			handler.sendMessage(message);

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so the lock cannot be left without a gesture or a logout.
		if (keyCode  == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops onTick and onFinish from touching this screen's views after
		// it is destroyed.
		timer.cancel();
	}
}
