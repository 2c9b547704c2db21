/*
 * Shows the current user's balance payment records in a pull-to-refresh list, loading them from
 * /account/asset.action through business. getAsset is called once from onCreate without clearing,
 * and again with clearing from a pull or from onResume when the static SXApplication.isResume flag
 * is set. The Volley listener passes the parsed beans or the General status to the inherited
 * handler. The handler appends the rows, closes the pull header and toggles the empty-state text.
 * isPulling guards against starting a second load while one is pending.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretro.app.adapter.BalancePaymentAdapter;
import com.lorretro.app.bean.BalancePayment;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BalancePaymentsListActivity extends BaseActivity {

    private ImageView left;
    private TextView center;
    private TextView right;
    private LoadingWindow loadingWindow;
    private PullToRefreshListView mPullRefreshListView;
    private TextView nodata_TV;
    private LinearLayout status_bar;
    /**
     * list is handed to the adapter at creation and is afterwards only cleared or appended to,
     * each time followed by notifyDataSetChanged.
     */
    private ArrayList<BalancePayment.BalancePaymentBean> list;
    private BalancePaymentAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_listview);
        status_bar = (LinearLayout) findViewById(R.id.status_bar);
        if (iskitkat) {
            status_bar.setVisibility(View.VISIBLE);
        }
        SXApplication.getInstance().addActivity(this);

        left = (ImageView) findViewById(R.id.left);
        right = (TextView) findViewById(R.id.right);
        center = (TextView) findViewById(R.id.center);


        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BalancePaymentsListActivity.this.onBackPressed();
            }
        });

        loadingWindow = new LoadingWindow(this, left);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.all_LV);
        nodata_TV = (TextView) findViewById(R.id.nodata_TV);

        list = new ArrayList<BalancePayment.BalancePaymentBean>();
        adapter = new BalancePaymentAdapter(this, list);
        mPullRefreshListView.setAdapter(adapter);
        // PULL_FROM_START enables only the pull-down gesture, so every refresh reloads the whole
        // list and there is no load-more from the bottom.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a load is pending, the pull header is closed at once and a toast is shown
                // instead of starting a second request.
                if (!isPulling) {
                    loadingWindow.show();
                    getAsset(true);
                } else {
                    mPullRefreshListView.onRefreshComplete();
                    MsgUtil.showToast(BalancePaymentsListActivity.this, "正在加载,请稍后");
                }

            }
        });
        // The first load passes false because the list is still empty, so there is nothing to
        // clear.
        getAsset(false);
    }

    /**
     * With isReflush true the rows are cleared before the request is made, so the list stays empty
     * until the response arrives. For example, three rows shown and two returned gives an empty
     * list, then two rows.
     */
    private void getAsset(boolean isReflush) {
        if (isReflush) {
            list.clear();
            adapter.notifyDataSetChanged();
            mPullRefreshListView.postInvalidate();
        }
        // A user who is not logged in goes to LoginActivity with type "0". isPulling is cleared
        // and the pull header closed first, so the focus handler and the pull handler do not treat
        // a request as pending.
        if (!Login.isLogin(this)) {
            isPulling = false;
            mPullRefreshListView.onRefreshComplete();
            Intent it = new Intent(this, LoginActivity.class);
            it.putExtra("type", "0");
            startActivityWithAnim(it);
            loadingWindow.dismiss();
        }else {
            business(true, new ApiRequest() {
                @Override
                public GsonRequest Sendrequest(HashMap<String, String> params) {
                    final BalancePayment balancePayment = new BalancePayment();
                    GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI + "/account/asset.action",
                            new Response.Listener<GsonCall>() {
                                @Override
                                public void onResponse(GsonCall gsonCall) {
                                    if (handler != null) {
                                        BalancePayment result = (BalancePayment) gsonCall;
                                        if (result.general.sc.equals("200")) {
                                            Message message = handler.obtainMessage(0);
                                            message.obj = result.balancePayments;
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
                            getErrMsg(error);
                        }
                    }, balancePayment, params);
                    return req;
                }
            }, getparamMsg(Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
        }
    }

    /**
     * On a JSONException the stack trace is printed and the empty string is sent as the body.
     */
    private String getparamMsg( String userId, String token) {
        String str = "";
        try {
            JSONObject json = new JSONObject();
            json.put("userId", String.valueOf(userId));
            json.put("token", String.valueOf(token));
            str = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return str;
    }

    boolean isFirst = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The extra login check keeps the loading window from popping up while a logged-out user
        // is being sent to the login screen.
        if (hasFocus && isFirst && isPulling && Login.isLogin(this)) {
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
                        // Rows are appended, not replaced; clearing before a reload happens in
                        // getAsset. A call without clearing on a non-empty list would therefore
                        // add duplicate rows.
                        list.addAll((ArrayList<BalancePayment.BalancePaymentBean>) msg.obj);
                        adapter.notifyDataSetChanged();
                        mPullRefreshListView.postInvalidate();
                        isPulling = false;
                        mPullRefreshListView.onRefreshComplete();
                        loadingWindow.dismiss();
                        // The empty-state text depends on the total size after the append, so an
                        // empty response to a reload shows it, while an empty response added to
                        // existing rows keeps it hidden.
                        if (list.size() > 0) {
                            nodata_TV.setVisibility(View.GONE);
                        } else {
                            nodata_TV.setVisibility(View.VISIBLE);
                        }
                        break;
                    case -1:
                        isPulling = false;
                        mPullRefreshListView.onRefreshComplete();
                        loadingWindow.dismiss();
                        General g = (General) msg.obj;
                        // A status code of "1" opens LoginActivity with type "0"; any other
                        // failure shows the mes text from the server as a toast and leaves the
                        // list as it was.
                        if (g.sc.equals("1")) {
                            Intent it = new Intent(BalancePaymentsListActivity.this, LoginActivity.class);
                            it.putExtra("type", "0");
                            startActivityWithAnim(it);
                        } else {
                            MsgUtil.showToast(BalancePaymentsListActivity.this, g.mes);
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
        MobclickAgent.onPageStart("BalancePaymentsListActivity");
        MobclickAgent.onResume(this);
        // SXApplication.isResume is static and is consumed here. The reload uses isReflush true,
        // so the response replaces the existing rows.
        if (SXApplication.isResume) {
            loadingWindow.show();
            SXApplication.isResume = false;
            getAsset(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("BalancePaymentsListActivity");
        MobclickAgent.onPause(this);
    }
}
