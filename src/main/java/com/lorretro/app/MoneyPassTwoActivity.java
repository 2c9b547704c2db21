/*
 * Lets a user set a new withdrawal password. onClick runs check, then resetMoneyPassTwo posts the
 * trimmed new password, the mobilePhone extra and the stored user's userId and token as JSON. The
 * Volley listener passes the parsed General to the handler from initHandler, as what 0 for sc
 * "200" and -1 for anything else. On success the handler opens MoneyPassThreeActivity with type
 * "1" and finishes this screen. On failure it sends sc "1" to login and shows mes for other codes.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.bean.General;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.StringUtil;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyPassTwoActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout status_bar;// 透明状态栏
	private LoadingWindow loadingWindow;
	private ImageView left;
	private TextView right;
	private TextView center;
	private EditText pwd_ET;
	private EditText pwd1_ET;
	private Button next_BT;
	private String mobilePhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneypasstwo);
        status_bar=(LinearLayout)findViewById(R.id.status_bar);
	   	 if (iskitkat) {
	   	    status_bar.setVisibility(View.VISIBLE);
	   	 }
        SXApplication.getInstance().addActivity(this);
        left=(ImageView)findViewById(R.id.left);
        right=(TextView)findViewById(R.id.right);
        center=(TextView)findViewById(R.id.center);
        center.setText("找回提现密码");
        left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        loadingWindow=new LoadingWindow(MoneyPassTwoActivity.this, left);
        // Holds the phone number passed in by the previous step; it is sent unchanged with the
        // reset request.
        mobilePhone=getIntent().getStringExtra("mobilePhone");
        pwd_ET=(EditText)findViewById(R.id.pwd_ET);
        pwd1_ET=(EditText)findViewById(R.id.pwd1_ET);
        next_BT=(Button)findViewById(R.id.next_BT);
        next_BT.setOnClickListener(this);
	}

	private void resetMoneyPassTwo(){
		// Without a stored login no request is sent; isPulling is cleared and the loading window
		// dismissed here, as the handler would do, and the login screen opens with type "0".
		if (!Login.isLogin(this)) {
    		isPulling = false;
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("type", "0");
        	startActivityWithAnim(intent);
        	loadingWindow.dismiss();
    	}else {
    	    // Gives the inherited business helper a request factory and the JSON parameter string;
    	    // the factory builds the POST from the params map it receives.
    	    business(true, new ApiRequest() {
    	    	@Override
    	    	public GsonRequest Sendrequest(HashMap<String, String> params) {
    	    		General general = new General();
    	    		GsonRequest myReq = new GsonRequest(Request.Method.POST,
    	    				ConstantValue.APP_URI + "/safeCertified/resetMoneyPassTwo.action",new Response.Listener<GsonCall>() {
    	    			@Override
    	    			public void onResponse(GsonCall response) {
    	    				// Responses arriving before initHandler has set the handler are
    	    				// dropped, since there is nothing to post them to.
    	    				if (handler != null) {
    	    					// The cast holds because the General instance passed to
    	    					// GsonRequest is the type the response is parsed into.
    	    					General g = (General) response;
    	    					// 重置成功
    	    					if (g.sc.equals("200")) {
    	    						Message msg = handler.obtainMessage(0);
    	    						msg.obj = g;
    	    						handler.sendMessage(msg);
    	    					} else {
    	    						Message msg = handler.obtainMessage(-1);
    	    						msg.obj = g;
    	    						handler.sendMessage(msg);
    	    					}
        	    			}
        	    		}
    	    		}, new Response.ErrorListener() {
    	    			@Override
    	    			public void onErrorResponse(VolleyError error) {
    	    				// Transport errors go to getErrMsg, so neither handler case runs for
    	    				// them.
    	    				getErrMsg(error);
    	    			}
    	    		}, general, params);
    	    		return myReq;
    	    	}
        	}, getparamMsg1(pwd_ET.getText().toString().trim(), mobilePhone,Login.getLoginUser(this).getUserId(),
        			Login.getLoginUser(this).getToken()));
    	}
	}
	
	/**
	 * Returns the four values as one JSON object string, or the empty string if a put throws; for
	 * example newPass "abc123" is written under the key "newPass".
	 */
	private String getparamMsg1(String newPass,String mobilePhone,String userId,String token){
		String result = "";
		try {
			// 逐项写入，避免输入中的引号破坏 JSON 结构
			JSONObject paramMsg = new JSONObject();
			paramMsg.put("newPass", String.valueOf(newPass));
			paramMsg.put("mobilePhone", String.valueOf(mobilePhone));
			paramMsg.put("userId", String.valueOf(userId));
			paramMsg.put("token", String.valueOf(token));
			result = paramMsg.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Stops at the first rule that fails, shows only that toast and returns false. Both fields
	 * must be 6–20 characters long, counted inclusively (the new one trimmed, as it is sent), and
	 * must match exactly.
	 */
	private boolean check() {
		if(StringUtil.isEmpty(pwd_ET.getText().toString())){
			MsgUtil.showToast(this, "新登录密码不能为空");
		}else if(pwd_ET.getText().toString().trim().length()<6||pwd_ET.getText().toString().trim().length()>20){
			MsgUtil.showToast(this, "密码不能小于6位大于20位");
		}else if(StringUtil.isEmpty(pwd1_ET.getText().toString())){
			MsgUtil.showToast(this, "请再次输入密码");
		}else if(pwd1_ET.getText().length()<6||pwd1_ET.getText().length()>20){
			MsgUtil.showToast(this, "密码不能小于6位大于20位");
		}else if(!pwd_ET.getText().toString().equals(pwd1_ET.getText().toString())){
			MsgUtil.showToast(this, "两次输入密码不一致");
		}else {
			return true;
		}
		return false;
	}
	
	@Override
	void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// 重置提现密码成功
					// Type "1" makes the confirmation screen show the withdrawal password wording;
					// finishing afterwards keeps this form out of the back stack.
					Intent intent=new Intent(MoneyPassTwoActivity.this, MoneyPassThreeActivity.class);
					intent.putExtra("type", "1");
			        startActivityWithAnim(intent);
					isPulling = false;
					loadingWindow.dismiss();
					finish();
					break;
				case -1:// 重置密码失败
					isPulling = false;
					loadingWindow.dismiss();
					General g1 = (General) msg.obj;
					// Code "1" sends the user to the login screen instead of showing the server
					// message.
					if(g1.sc.equals("1")){
						Intent intent3 = new Intent(
								MoneyPassTwoActivity.this,
								LoginActivity.class);
						intent3.putExtra("type", "0");
						startActivityWithAnim(intent3);
					}else{
						MsgUtil.showToast(MoneyPassTwoActivity.this, g1.mes);
					}
					break;
				default:
					break;
				}

			}

		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_BT:
			if(check()){
				resetMoneyPassTwo();
			}
			break;

		default:
			break;
		}		
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("MoneyPassTwoActivity"); // 手动统计页面
		MobclickAgent.onResume(this); // 友盟统计时长
		// Clears the application-wide isResume flag each time this screen comes to the foreground.
		if (SXApplication.isResume) {
			SXApplication.isResume=false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("MoneyPassTwoActivity"); // 手动统计页面
		MobclickAgent.onPause(this); // 统计时长
	}
}
