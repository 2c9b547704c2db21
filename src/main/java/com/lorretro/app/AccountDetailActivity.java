/*
 * Shows the details of one collection entry, chosen by the type, id, creditId and issue extras
 * that onCreate reads from the starting intent before it makes the first request.
 * findSingleBackAccountDetail either sends a logged-out user to LoginActivity or hands business a
 * GsonRequest that POSTs a JSON body to /account/backAccountDetail.action. The Volley listener
 * never touches views; it posts a Message to the inherited handler, with what 0 carrying the
 * AccountDetail and what -1 carrying its General. The handler built in initHandler then fills the
 * seven text views, or opens the login screen or shows a toast. isPulling and loadingWindow are
 * shared by the request path, the focus callback and onResume.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.bean.AccountDetail;
import com.lorretro.app.bean.General;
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

public class AccountDetailActivity extends BaseActivity {
    private ImageView left;
    private TextView center;
    private TextView right;
    private LinearLayout status_bar;
    private LoadingWindow loadingWindow;
    private TextView title_TV;
    private TextView issue_TV;
    private TextView jkrLoginName_TV;
    private TextView typeMx_TV;
    private TextView shouldDate_TV;
    private TextView status_TV;
    private TextView amount_TV;
    RelativeLayout source_RL;
    RelativeLayout bidRecord_RL;
    private String type;
    private String id;
    private String issue;
    private String creditId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountdetail);
        status_bar = (LinearLayout) findViewById(R.id.status_bar);
        // The status_bar view is made visible only when the inherited iskitkat flag is true;
        // otherwise it keeps its visibility from the layout.
        if (iskitkat) {
            status_bar.setVisibility(View.VISIBLE);
        }
        SXApplication.getInstance().addActivity(this);

        left = (ImageView) findViewById(R.id.left);
        right = (TextView) findViewById(R.id.right);

        center = (TextView) findViewById(R.id.center);
        center.setText("收款明细详情");
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDetailActivity.this.onBackPressed();
            }
        });

        // loadingWindow has to exist before findSingleBackAccountDetail runs at the end of
        // onCreate, because the logged-out branch dismisses it straight away.
        loadingWindow = new LoadingWindow(this, left);
        title_TV = (TextView) findViewById(R.id.title_TV);
        issue_TV = (TextView) findViewById(R.id.issue_TV);
        jkrLoginName_TV = (TextView) findViewById(R.id.jkrLoginName_TV);
        typeMx_TV = (TextView) findViewById(R.id.typeMx_TV);
        shouldDate_TV = (TextView) findViewById(R.id.shouldDate_TV);
        status_TV = (TextView) findViewById(R.id.status_TV);
        amount_TV = (TextView) findViewById(R.id.amount_TV);
        // A missing extra comes back as null, and getparamMsg turns it into the text "null"
        // through String.valueOf, so a request is still sent with "bidId":"null" rather than
        // failing.
        type=getIntent().getStringExtra("type");
        id=getIntent().getStringExtra("id");
        creditId=getIntent().getStringExtra("creditId");
        issue=getIntent().getStringExtra("issue");
        findSingleBackAccountDetail();
    }



    /**
     * Requests the entry's details for the current user; on success nothing is returned here, and
     * the views change later in the handler.
     */
    private void findSingleBackAccountDetail(){
        if (!Login.isLogin(this)) {
            isPulling = false;
            Intent it = new Intent(this, LoginActivity.class);
            it.putExtra("type", "0");
            startActivityWithAnim(it);
            loadingWindow.dismiss();
        }else {
            business(true, new ApiRequest() {
                @Override
                public GsonRequest Sendrequest(HashMap<String, String> params) {
                    final AccountDetail accountDetail = new AccountDetail();
                    GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI + "/account/backAccountDetail.action",
                            new Response.Listener<GsonCall>() {
                                @Override
                                public void onResponse(GsonCall gsonCall) {
                                    // A response that arrives while handler is null is dropped
                                    // without any message.
                                    if (handler != null) {
                                        AccountDetail result = (AccountDetail) gsonCall;
                                        // Only the status code "200" counts as success; any other
                                        // code sends the General part alone, so the handler can
                                        // check sc and mes.
                                        if (result.general.sc.equals("200")) {
                                            Message message = handler.obtainMessage(0);
                                            message.obj = result;
                                            handler.sendMessage(message);
                                        } else {
                                            Message message = handler.obtainMessage(-1);
                                            message.obj = result.general;
                                            handler.sendMessage(message);
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error path goes to getErrMsg and posts no message, so the
                            // handler code that clears isPulling and dismisses the window does not
                            // run from here.
                            getErrMsg(error);
                        }
                    }, accountDetail, params);
                    return req;
                }
            }, getparamMsg(issue, type, id, creditId,Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
        }
    }

    /**
     * Builds the JSON body; the id argument goes out under the key "bidId". If a put throws
     * JSONException, the trace is printed and the empty string is returned as the body.
     */
    private String getparamMsg(String issue, String type, String id, String creditId, String userId, String token) {
        String str = "";
        try {
            JSONObject json = new JSONObject();
            json.put("issue", String.valueOf(issue));
            json.put("type", String.valueOf(type));
            json.put("bidId", String.valueOf(id));
            json.put("creditId", String.valueOf(creditId));
            json.put("userId", String.valueOf(userId));
            json.put("token", String.valueOf(token));
            str = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Set to false the first time the window gains focus while a request is pending, so the
     * loading window pops up automatically only once.
     */
    boolean isFirst = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isFirst && isPulling) {
            isFirst = false;
            loadingWindow.show();
        }
    }

    /**
     * Runs on the handler's thread; both branches clear isPulling and dismiss the loading window
     * before doing anything else with the result.
     */
    @Override
    void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        AccountDetail result = (AccountDetail) msg.obj;

                        title_TV.setText(result.title);
                        issue_TV.setText(result.issue);
                        jkrLoginName_TV.setText(result.jkrLoginName);
                        typeMx_TV.setText(result.typeMx);
                        shouldDate_TV.setText(result.shouldDate);
                        status_TV.setText(result.status);
                        amount_TV.setText(result.sumAmount);
                        isPulling = false;
                        loadingWindow.dismiss();
                        break;
                    case -1:
                        isPulling = false;
                        loadingWindow.dismiss();
                        General g = (General) msg.obj;
                        // A status code of "1" sends the user to LoginActivity with type "0"; any
                        // other failure code just shows the server's mes text as a toast.
                        if (g.sc.equals("1")) {
                            Intent it = new Intent(AccountDetailActivity.this, LoginActivity.class);
                            it.putExtra("type", "0");
                            startActivityWithAnim(it);
                        } else {
                            MsgUtil.showToast(AccountDetailActivity.this, g.mes);
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onPageStart("AccountDetailActivity");
        MobclickAgent.onResume(this);

        // SXApplication.isResume is static; it is reset here before the request, so only one
        // resume handles a given raised flag.
        if (SXApplication.isResume) {
            loadingWindow.show();
            SXApplication.isResume = false;
            findSingleBackAccountDetail();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("AccountDetailActivity");
        MobclickAgent.onPause(this);
    }
}
