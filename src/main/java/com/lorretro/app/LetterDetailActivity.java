/*
 * Shows one site letter: it reads the letter id from the launching intent, asks the server for
 * that letter, and fills the title, content and send-time views. The flow runs getLetterContent,
 * which hands an ApiRequest and a JSON parameter string to the inherited business call, whose
 * listener turns the server reply into a Handler message. The handler built in initHandler updates
 * the views on the main thread and clears the shared isPulling flag. The loading window is shown
 * on first focus while a pull is in progress, and onResume repeats the fetch once when the
 * application-wide isResume flag is set.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.LetterContent;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LetterDetailActivity extends BaseActivity {
	private ImageView left;
	private TextView right, center, title, content, time_TV;
	private LinearLayout status_bar;
	private LoadingWindow loadingWindow;
	private boolean requestSuc=false;
	private String id;
	boolean isFirst = true;
	/**
	 * Builds the view references before getLetterContent runs, because both the not-logged-in path
	 * and the handler use loadingWindow and the text views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_letterdetail);
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		// The status bar placeholder is made visible only when the inherited iskitkat flag is
		// true.
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);

		center = (TextView) findViewById(R.id.center);
		center.setText("站内信详情");
		
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingWindow=new LoadingWindow(this, left);
		title =(TextView) findViewById(R.id.title_TV);
		content =(TextView) findViewById(R.id.content_TV);
		time_TV =(TextView) findViewById(R.id.time_TV);
		// If the intent carries no "id" extra this is null, and getparamMsg then sends the text
		// "null" as the id.
		id=getIntent().getStringExtra("id");
		getLetterContent();
	}
	/**
	 * Without a login it sets isPulling to false so the focus callback shows no loading window,
	 * opens LoginActivity with type "0" and returns without any request.
	 */
	private void getLetterContent(){
		if (!Login.isLogin(this)) {
			isPulling = false;
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
			return;
		}
		
		business(true, new ApiRequest() {

			@Override
			public GsonRequest Sendrequest(HashMap<String, String> hashMap) {
				
				LetterContent letterContent = new LetterContent();

				GsonRequest req = new GsonRequest(Request.Method.POST,
						ConstantValue.APP_URI
								+ "/user/letter/content.action",
						new Response.Listener<GsonCall>() {

							@Override
							public void onResponse(GsonCall gsonCall) {
								// The reply can arrive when no handler is set; the result is then
								// dropped.
								if (null == handler) {
									return;
								}
								LetterContent result = (LetterContent) gsonCall;
								// Status "200" sends message 0 carrying the whole LetterContent;
								// any other status sends message -1 carrying only its General
								// part.
								if (result.general.sc.equals("200")) {
									requestSuc=true;
									Message message = handler.obtainMessage(0);
									message.obj = result;
									handler.sendMessage(message);
								} else {
									Message message = handler.obtainMessage(-1);
									message.obj = result.general;
									handler.sendMessage(message);
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								getErrMsg(error);
							}
						}, letterContent, hashMap);

				return req;
			}
		}, getparamMsg(id,Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
	}
	
	/**
	 * Each value passes through String.valueOf, so a null becomes "null". If JSON building fails,
	 * the empty string is returned.
	 */
	private String getparamMsg(String id,String userId, String token) {
		String str = "";
		try {
			JSONObject js = new JSONObject();
			js.put("id", String.valueOf(id));
			js.put("userId", String.valueOf(userId));
			js.put("token", String.valueOf(token));
			str = js.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isFirst && isPulling) {
			isFirst = false;
			loadingWindow.show();
		}
	}

	@Override
	void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					LetterContent result = (LetterContent) msg.obj;
					time_TV.setText(result.sendTime);
					title.setText(result.title);
					content.setText(result.content);
					isPulling = false;
					loadingWindow.dismiss();
					break;
				case -1:
					isPulling = false;
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// Status "1" sends the user to LoginActivity with type "0"; any other failure
					// shows the server's mes text as a toast.
					if (g.sc.equals("1")) {
						Intent i = new Intent(LetterDetailActivity.this,
								LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
						MsgUtil.showToast(LetterDetailActivity.this, g.mes);
					}
					break;
				default:
					break;
				}
			}
		};

	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("LetterDetailActivity");
		MobclickAgent.onResume(this);
		if(SXApplication.isResume){
			loadingWindow.show();
			SXApplication.isResume=false;
			getLetterContent();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("LetterDetailActivity");
		MobclickAgent.onPause(this);
	}
}
