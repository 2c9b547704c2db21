/*
 * Runs the first step of login-password recovery: it requests a verification code for a phone
 * number, then submits the phone and code. onClick validates the input with check or check1, shows
 * the loading window and calls sendVerifyCode or resetPassOne. Each of these posts JSON and turns
 * the reply into handler message 0, 1 or -1. On code success the countdown keeps running. On reset
 * success the next screen opens with the phone number and this activity finishes. On any failure
 * the countdown stops and the code button is re-enabled. The shared CountDownTimer must be
 * cancelled on every exit path.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.StringUtil;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回登录密码
 *
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    private TextView right;
    private TextView center;
    private ImageView left;
    private LinearLayout status_bar;
    private EditText phone_ET;
    private EditText code_ET;
    private Button next_BT;
    private Button getcode_BT;

    /**
     * Shown by onClick before each request and dismissed by every handler case.
     */
    private LoadingWindow loadingWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneypassone);
        status_bar = (LinearLayout) findViewById(R.id.status_bar);
        if (iskitkat) {
            status_bar.setVisibility(View.VISIBLE);
        }
        SXApplication.getInstance().addActivity(this);
        left = (ImageView) findViewById(R.id.left);
        right = (TextView) findViewById(R.id.right);
        center = (TextView) findViewById(R.id.center);
        center.setText("找回登录密码");
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadingWindow = new LoadingWindow(this, left);
        phone_ET = (EditText) findViewById(R.id.phone_ET);
        code_ET = (EditText) findViewById(R.id.code_ET);
        next_BT = (Button) findViewById(R.id.next_BT);
        next_BT.setOnClickListener(this);
        getcode_BT = (Button) findViewById(R.id.getcode_BT);
        getcode_BT.setOnClickListener(this);
    }

    /**
     * 获取验证码
     */
    private void sendVerifyCode() {
        // Requests a code with type "2" and the trimmed phone; sc "200" maps to message 0, and any
        // other code maps to -1 with the General attached.
        business(true, new ApiRequest() {

            @Override
            public GsonRequest Sendrequest(HashMap<String, String> params) {
                General general = new General();
                GsonRequest req = new GsonRequest(Request.Method.POST,
                        ConstantValue.APP_URI + "/user/sendVerifyCode.action",
                        new Response.Listener<GsonCall>() {

                            @Override
                            public void onResponse(GsonCall gsonCall) {
                                if (handler != null) {
                                    General result = (General) gsonCall;
                                    if (result.sc.equals("200")) {
                                        Message message = handler
                                                .obtainMessage(0);
                                        message.obj = result;
                                        handler.sendMessage(message);
                                    } else {
                                        Message message = handler
                                                .obtainMessage(-1);
                                        message.obj = result;
                                        handler.sendMessage(message);
                                    }
                                }
                            }

                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors go to getErrMsg; no handler message is sent here, so
                        // the countdown keeps running.
                        getErrMsg(error);
                    }
                }, general, params);
                return req;
            }
        },
                getparamMsg1("2", phone_ET.getText().toString().trim()));

    }

    /**
     * Concatenates and re-parses the body; for example, phone 13800000000 gives
     * {"type":"2","mobilePhone":"13800000000"}. If a JSONException is thrown, an empty string is
     * returned.
     */
    private String getparamMsg1(String type, String mobilePhone) {
        String msg = "{\"type\":\"" + type + "\",\"mobilePhone\":\"" + mobilePhone
                + "\"}";
        String json = "";
        try {
            json = new JSONObject(msg).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 密码重置
     */
    private void resetPassOne() {
        // Submits type "1" with the trimmed code and phone; success maps to message 1, so the
        // handler can tell it apart from the code request's success message 0.
        business(true, new ApiRequest() {

            @Override
            public GsonRequest Sendrequest(HashMap<String, String> params) {
                General general = new General();
                GsonRequest req = new GsonRequest(Request.Method.POST,
                        ConstantValue.APP_URI
                                + "/user/resetPasswordOne.action",
                        new Response.Listener<GsonCall>() {

                            @Override
                            public void onResponse(GsonCall gsonCall) {
                                if (handler != null) {
                                    General result = (General) gsonCall;
                                    if (result.sc.equals("200")) {
                                        Message message = handler
                                                .obtainMessage(1);
                                        message.obj = result;
                                        handler.sendMessage(message);
                                    } else {
                                        Message message = handler
                                                .obtainMessage(-1);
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
        },
                getparamMsg("1", code_ET.getText().toString().trim(),
                        phone_ET.getText().toString().trim()));

    }

    /**
     * Builds the body with JSONObject.put, so the values are escaped by the library rather than
     * spliced into a literal.
     */
    private String getparamMsg(String type, String vCode, String mobilePhone) {
        String json = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", type);
            obj.put("vCode", vCode);
            obj.put("mobilePhone", mobilePhone);
            json = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 手机号输入判断
     */
    private boolean check() {
        // Validates the phone before a code request: an empty field is reported before a bad
        // format, and only a non-empty number that passes getisPhone returns true.
        if (StringUtil.isEmpty(phone_ET.getText()
                .toString())) {
            MsgUtil.showToast(this, "手机号码不能为空");
            return false;
        } else if (!StringUtil.getisPhone(phone_ET
                .getText().toString())) {
            MsgUtil.showToast(this, "手机号码格式不正确");
            return false;
        } else {

            return true;
        }
    }

    /**
     * Validates the phone before a reset: the format check uses StringUtil.isPhone, and the code
     * field is then checked by passing the EditText itself to isEmpty.
     */
    private boolean check1() {
        if (StringUtil.isEmpty(phone_ET.getText()
                .toString())) {
            MsgUtil.showToast(this, "手机号码不能为空");
            return false;
        } else if (!StringUtil.isPhone(phone_ET.getText()
                .toString())) {
            MsgUtil.showToast(this, "手机号码格式不正确");
            return false;
        } else if (StringUtil.isEmpty(code_ET)) {
            MsgUtil.showToast(ForgetPwdActivity.this, "验证码不能为空");
            return false;
        } else {
            return true;
        }
    }

    @Override
    void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // 获取验证码成功
                    case 0:
                        // The timer is left running, so the code button stays disabled and keeps
                        // counting down after a successful request.
                        MsgUtil.showToast(ForgetPwdActivity.this, "获取验证码成功");
                        isPulling = false;
                        loadingWindow.dismiss();
                        break;

                    case 1:
                        isPulling = false;
                        loadingWindow.dismiss();
                        // Forwards the untrimmed phone text, cancels the countdown and finishes,
                        // so going back from the next screen does not return here.
                        Intent intent = new Intent(ForgetPwdActivity.this,
                                ForgetPwdTwoActivity.class);
                        intent.putExtra("mobilePhone", phone_ET.getText()
                                .toString());
                        startActivityWithAnim(intent);
                        timer.cancel();
                        finish();
                        break;


                    // 请求失败
                    case -1:
                        isPulling = false;
                        loadingWindow.dismiss();
                        // Any failure, including one from the reset request, stops the countdown
                        // and restores the code button at once so a new code can be requested.
                        timer.cancel();
                        getcode_BT.setText("获取验证码");
                        getcode_BT.setEnabled(true);
                        General general = (General) msg.obj;
                        // sc "1" is handled silently; every other failure code shows the server's
                        // message.
                        if (!general.sc.equals("1")) {
                            MsgUtil.showToast(ForgetPwdActivity.this, general.mes);
                        }
                        break;
                }

            }

        };

    }

    /**
     * Runs for 180000 ms in 1000 ms ticks; integer division sets the label, so 59900 ms left shows
     * 59. It is only started from onClick, after onCreate has assigned getcode_BT.
     */
    CountDownTimer timer = new CountDownTimer(180000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Rewrites the button label each second while the button stays disabled.
            getcode_BT.setText("倒计时:" + millisUntilFinished / 1000 + "秒");

        }

        @Override
        public void onFinish() {
            // When the countdown ends, the original label returns and the button is enabled again.
            getcode_BT.setText("获取验证码");
            getcode_BT.setEnabled(true);
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_BT://下一步
                // The phone number and the code field are validated before this request.
                if (check1()) {
                    loadingWindow.show();
                    resetPassOne();
                }
                break;
            case R.id.getcode_BT://获取验证码
                if (check()) {
                    loadingWindow.show();
                    // The button is disabled and the countdown started before the request, so
                    // repeated taps cannot send a second request while the first is pending.
                    getcode_BT.setEnabled(false);
                    timer.start();
                    sendVerifyCode();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onPageStart("ForgetPwdActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("ForgetPwdActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from writing to the button after the activity is gone.
        timer.cancel();
    }
}
