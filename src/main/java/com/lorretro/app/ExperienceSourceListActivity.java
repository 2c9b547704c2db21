/*
 * Shows a paged, pull-to-refresh list of experience-source records for the logged-in user.
 * onCreate, pull-down and onResume reload from the first page, and pull-up loads the next one. All
 * of them go through getexperienceSource, which posts the page cursor, user id and token. The
 * response listener converts the reply into handler message 0 (a list page) or -1 (a failure). The
 * main-thread handler then appends rows, toggles the empty-state text and resets isPulling, the
 * pull header and the loading window. The list, the page cursor, hasNext and isPulling are shared
 * across these steps and must stay in step with each other.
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
import com.lorretro.app.adapter.ExperienceSourceAdapter;
import com.lorretro.app.bean.ExperienceSource;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.PageBean;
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

/**
 * 体验金来源
 *
 */
public class ExperienceSourceListActivity extends BaseActivity {
    private TextView right;
    private TextView center;
    private ImageView left;
    private LinearLayout status_bar;
    private TextView nodata_TV;
    private PullToRefreshListView mPullRefreshListView;
    private ExperienceSourceAdapter adapter;
    /**
     * Backing list handed to the adapter; it is cleared on refresh and appended to by the handler,
     * so every change is followed by notifyDataSetChanged.
     */
    private ArrayList<ExperienceSource.ExperienceSourceBean> list;
    /**
     * Page cursor for the request: restorePage before a full reload, setNextPage before a pull-up,
     * setBeforPage after a failed reply.
     */
    private PageBean bean;
    private LoadingWindow loadingWindow;
    /**
     * Starts true so the first pull-up is allowed before any reply; afterwards it mirrors the
     * server's hasNext flag from the latest successful page.
     */
    private boolean hasNext = true;
    /**
     * Lets onWindowFocusChanged show the loading window only once, at first focus, because the
     * initial load in onCreate does not show it.
     */
    boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experiencesourcelist);
        status_bar = (LinearLayout) findViewById(R.id.status_bar);
        // The spacer under the status bar is shown only when the inherited iskitkat flag is set.
        if (iskitkat) {
            status_bar.setVisibility(View.VISIBLE);
        }
        SXApplication.getInstance().addActivity(this);
        left = (ImageView) findViewById(R.id.left);
        right = (TextView) findViewById(R.id.right);
        center = (TextView) findViewById(R.id.center);
        center.setText("体验金来源");
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The loading window is built with the back button as its view argument and is shown
        // before each request and dismissed by the handler.
        loadingWindow = new LoadingWindow(this, left);
        nodata_TV=(TextView) findViewById(R.id.nodata_TV);
        bean = new PageBean();
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.all_LV);
        list = new ArrayList<ExperienceSource.ExperienceSourceBean>();
        adapter = new ExperienceSourceAdapter(this, list);
        mPullRefreshListView.setAdapter(adapter);
        // BOTH enables both gestures: pull-down maps to a full reload and pull-up to the next
        // page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A second pull-down is refused while a request is in flight;
                        // onRefreshComplete is still needed to retract the header, since no reply
                        // will arrive to do it.
                        if (!isPulling) {
                            loadingWindow.show();
                            bean.restorePage();
                            getexperienceSource(true);
                        } else {
                            mPullRefreshListView.onRefreshComplete();
                            MsgUtil.showToast(ExperienceSourceListActivity.this, "正在加载,请稍后");
                        }

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // When the last reply said there are no more pages, the page is not
                        // advanced and no request is sent; the header is retracted with a toast
                        // instead.
                        if (hasNext) {
                            loadingWindow.show();
                            bean.setNextPage();
                            getexperienceSource(false);
                        } else {
                            mPullRefreshListView.onRefreshComplete();
                            MsgUtil.showToast(ExperienceSourceListActivity.this, "已经是最后一页了");
                        }

                    }

                });
        // Initial load from the PageBean's starting page, with isReflush true so the list is
        // cleared first.
        getexperienceSource(true);

    }

    /**
     * 获取体验金来源
     */
    private void getexperienceSource(final boolean isReflush) {
        // On refresh, rows are removed at once, so the list is empty until the reply arrives;
        // without isReflush the new page is appended to existing rows.
        if (isReflush) {
            list.clear();
            adapter.notifyDataSetChanged();
            mPullRefreshListView.postInvalidate();
        }

        // When logged out, no request is sent. isPulling, the pull header and the loading window
        // are reset here because no handler message will arrive to do it.
        if (!Login.isLogin(ExperienceSourceListActivity.this)) {
            isPulling = false;
            mPullRefreshListView.onRefreshComplete();
            Intent intent = new Intent(ExperienceSourceListActivity.this,
                    LoginActivity.class);
            intent.putExtra("type", "0");
            startActivityWithAnim(intent);
            loadingWindow.dismiss();

        } else {
            // The ApiRequest callback builds the POST from the params it is given; the JSON from
            // getparamMsg with page size, page number, user id and token is passed alongside it.
            business(true, new ApiRequest() {

                @Override
                public GsonRequest Sendrequest(HashMap<String, String> params) {
                    ExperienceSource experienceSource = new ExperienceSource();
                    GsonRequest req = new GsonRequest(Request.Method.POST,
                            ConstantValue.APP_URI
                                    + "/account/experienceSource.action",
                            new Response.Listener<GsonCall>() {
                                @Override
                                public void onResponse(GsonCall gsonCall) {
                                    // Replies that arrive while handler is null are dropped
                                    // without updating any state.
                                    if (handler != null) {
                                        ExperienceSource result = (ExperienceSource) gsonCall;
                                        // Only sc "200" counts as success; hasNext "1" keeps
                                        // paging open, and any other value, such as "0", makes the
                                        // next pull-up show the last-page toast.
                                        if (result.general.sc.equals("200")) {
                                            if (result.general.hasNext
                                                    .equals("1")) {
                                                hasNext = true;
                                            } else {
                                                hasNext = false;
                                            }
                                            Message message = handler
                                                    .obtainMessage(0);
                                            // The page's rows travel in the message so they are
                                            // added to the adapter's list on the handler's thread.
                                            message.obj = result.list;
                                            handler.sendMessage(message);
                                        } else {
                                            Message message = handler
                                                    .obtainMessage(-1);
                                            // The General block is passed on so the handler can
                                            // read its sc code and mes text.
                                            message.obj = result.general;
                                            handler.sendMessage(message);
                                        }
                                    }
                                }

                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Transport errors go to getErrMsg; this listener posts no
                                    // handler message itself.
                                    getErrMsg(error);
                                }
                            }, experienceSource, params);
                    return req;
                }
            },
                    getparamMsg(bean.size + "", bean.page + "", Login.getLoginUser(this).getUserId(),Login
                            .getLoginUser(ExperienceSourceListActivity.this)
                            .getToken()));
        }
    }

    /**
     * Builds the body by string concatenation, then parses and re-serializes it; for example size
     * 10 and page 2 give {"size":"10","page":"2",...}. If parsing throws a JSONException, an empty
     * string is returned.
     */
    private String getparamMsg(String size, String page, String userId, String token) {
        String msg = "{\"size\":\"" + size + "\",\"page\":\"" + page
                + "\",\"userId\":\"" + userId + "\",\"token\":\"" + token + "\"}";
        String json = "";
        try {
            json = new JSONObject(msg).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Fires only on the first focus gain while a request is still pending, covering the
            // onCreate load.
            if (isFirst && isPulling) {
                isFirst = false;
                loadingWindow.show();
            }
        }
    }

    @Override
    void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // 获取体验金来源成功
                    case 0:
                        // Appends the page, so after a pull-up the new rows follow the earlier
                        // ones; clearing for a reload happens earlier, in getexperienceSource.
                        list.addAll((ArrayList<ExperienceSource.ExperienceSourceBean>) msg.obj);

                        adapter.notifyDataSetChanged();
                        mPullRefreshListView.postInvalidate();
                        isPulling = false;
                        mPullRefreshListView.onRefreshComplete();
                        loadingWindow.dismiss();
                        // The empty-state text is decided after every successful reply, so a
                        // reload that returns no rows shows it again.
                        if(list.size()>0){
                        	nodata_TV.setVisibility(View.GONE);
                        }else{
                        	nodata_TV.setVisibility(View.VISIBLE);
                        }

                        break;

                    // 请求失败
                    case -1:
                        isPulling = false;

                        mPullRefreshListView.onRefreshComplete();
                        loadingWindow.dismiss();
                        // A failed pull-up steps the page back, so the next pull-up asks for it again.
                        bean.setBeforPage();
                        General general = (General) msg.obj;
                        // sc "1" opens the login screen with type "0", as the logged-out branch
                        // does; any other code shows the server's message.
                        if (general.sc.equals("1")) {
                            Intent intent=new Intent(ExperienceSourceListActivity.this,
                                    LoginActivity.class);
                            intent.putExtra("type", "0");
                            startActivityWithAnim(intent);
                        } else {
                            MsgUtil.showToast(ExperienceSourceListActivity.this, general.mes);
                        }

                        break;
                }

            }

        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push and analytics lifecycle calls are paired with the matching calls in onPause.
        JPushInterface.onResume(this);
        MobclickAgent.onPageStart("ExperienceSourceListActivity");
        MobclickAgent.onResume(this);
        // The flag is cleared before reloading, so each time it is set causes exactly one reload,
        // from the first page.
        if (SXApplication.isResume) {
            loadingWindow.show();
            SXApplication.isResume = false;
            bean.restorePage();
            getexperienceSource(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd("ExperienceSourceListActivity");
        MobclickAgent.onPause(this);
    }
}
