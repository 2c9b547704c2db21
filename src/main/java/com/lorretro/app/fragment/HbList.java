/*
 * Shows a paged, pull-to-refresh list of Hb entries for the logged-in user, chosen by the state
 * value, from the account/hbList2.action call. onCreate builds the view and handler without
 * loading; loads start when the fragment becomes visible and on pulls. Each request sends one JSON
 * string holding state, size, page, userId and token. The response sets count and hasNext and
 * reaches the handler as message 0 with entries or -1 with the General status. A missing login, or
 * a -1 whose status is "1", opens LoginActivity. For state 1 the handler also writes count into
 * the host MainHbactivity's type1_TV.
 */
package com.lorretro.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretro.app.DetailHbActivity;
import com.lorretro.app.LoginActivity;
import com.lorretro.app.MainHbactivity;
import com.lorretro.app.R;
import com.lorretro.app.adapter.HbAdapter;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.Hb;
import com.lorretro.app.bean.PageBean;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.widget.LoadingWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HbList extends BaseFragment {

    /**
     * 红包状态，1表示没有使用
     */
    private int state;


    /**
     * Inflated once in onCreate and returned again by each onCreateView call.
     */
    private View view;// 填充内容布局

    private PullToRefreshListView mPullRefreshListView;

    private HbAdapter adapter;

    private ArrayList<Hb.HbBean> list;

    private PageBean bean;

    private ViewTreeObserver observer = null;

    /**
     * Lets the first pre-draw open the loading window at most once.
     */
    private boolean isFirst = true;// 是否第一次加载数据

    private LoadingWindow loadingWindow;

    private boolean hasNext = true;// 是否存在下一页

    /**
     * Set from each successful response and read by the handler only when state is 1.
     */
    private String count;// 未使用的红包总数

    public int getState() {
        return state;
    }

    /**
     * The state is read each time a request is built and each time a response is handled, so it
     * should be set before the fragment becomes visible.
     */
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.common_divider_listview,
                (ViewGroup) getActivity().findViewById(R.id.info_VP), false);
        // initView starts no request; the first load comes from setUserVisibleHint after the views
        // exist.
        initView(view);
        initHandler();
    }

    private TextView nodata_TV;

    private void initView(final View v) {
        loadingWindow = new LoadingWindow(mainActivity, v);
        nodata_TV = (TextView) v.findViewById(R.id.nodata_TV);
        observer = v.getViewTreeObserver();
        // Removes itself on its first pre-draw, opening the loading window only if a load is
        // pending at that moment.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (isFirst && isPulling) {
                    isFirst = false;
                    loadingWindow.show();
                }
                v.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        mPullRefreshListView = (PullToRefreshListView) v
                .findViewById(R.id.all_LV);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (!isPulling) {
                            loadingWindow.show();
                            bean.restorePage();
                            hbList(true);
                        } else {
                            // 释放刷新图标,提交刷新
                            mPullRefreshListView.onRefreshComplete();
                            MsgUtil.showToast(mainActivity, "正在加载,请稍后");
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull-up checks only hasNext. It advances the page before hbList builds
                        // the request, so the next page is appended.
                        if (hasNext) {
                            loadingWindow.show();
                            bean.setNextPage();
                            hbList(false);
                        } else {
                            // 释放刷新图标,提交刷新
                            mPullRefreshListView.onRefreshComplete();
                            MsgUtil.showToast(mainActivity, "已经是最后一页了");
                        }

                    }
                });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row position indexes the list directly, and the entry's id is passed on to
                // DetailHbActivity.
                Hb.HbBean bean = list.get(position);
                Intent i = new Intent(mainActivity, DetailHbActivity.class);
                i.putExtra("id", bean.id);
                startActivityWithAnim(i);

            }
        });

        list = new ArrayList<Hb.HbBean>();
        adapter = new HbAdapter(mainActivity, list);
        mPullRefreshListView.setAdapter(adapter);

        // The PageBean must exist before any visibility change triggers hbList, because hbList
        // reads its page and size.
        bean = new PageBean();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，否则会发生这个rootview已经有parent的错误。
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, it shows the loading window and reloads a cleared
        // list from page one. Before onCreate has built the views there is nothing to load into;
        // the pager's own hint loads it then.
        if (getUserVisibleHint() && loadingWindow != null) {
            loadingWindow.show();
            bean.restorePage();
            // The page is reset before hbList, because the JSON parameters are built from bean
            // when hbList runs.
            hbList(true);
        }
    }

    /**
     * 红包列表
     */
    private void hbList(final boolean isrefresh) {
        if (isrefresh) {
            // A refresh empties the list before the login check. A logged-out user therefore ends
            // with an empty list and no request.
            list.clear();
            adapter.notifyDataSetChanged();
            mPullRefreshListView.postInvalidate();
        }
        // Without a login, no request is sent: isPulling is cleared so pulls stay usable, and
        // LoginActivity opens with type "0".
        if (!Login.isLogin(mainActivity)) {
            isPulling = false;
            Intent i = new Intent(mainActivity, LoginActivity.class);
            i.putExtra("type", "0");
            startActivityWithAnim(i);
            loadingWindow.dismiss();
        } else {
            // The parameters travel as the last argument, a JSON string built now from the current
            // state, size, page and the stored login user, and not via the params map.
            business(true, new ApiRequest() {

                @Override
                public GsonRequest Sendrequest(HashMap<String, String> params) {
                    Hb hb = new Hb();
                    GsonRequest req = new GsonRequest(
                            Request.Method.POST,
                            ConstantValue.APP_URI + "/account/hbList2.action",
                            new Response.Listener<GsonCall>() {

                                @Override
                                public void onResponse(GsonCall gsonCall) {
                                    // If handler is null when a response arrives, it is rebuilt
                                    // first so the message is not lost.
                                    if (handler == null) {
                                        initHandler();
                                    }
                                    Hb result = (Hb) gsonCall;
                                    if (result.general.sc.equals("200")) {
                                        count = result.count;

                                        // hasNext follows general.hasNext: "1" keeps paging on,
                                        // and any other value makes the next pull-up show the
                                        // last-page toast.
                                        if (result.general.hasNext.equals("1")) {
                                            hasNext = true;
                                        } else {
                                            hasNext = false;
                                        }

                                        Message message = handler.obtainMessage(0);
                                        message.obj = result.list;
                                        handler.sendMessage(message);
                                    } else {
                                        Message message = handler
                                                .obtainMessage(-1);
                                        message.obj = result.general;
                                        handler.sendMessage(message);
                                    }
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            getErrMsg(error);
                        }
                    }, hb, params);
                    return req;
                }
            }, getparamMsg(String.valueOf(state), String.valueOf(bean.size),
                    String.valueOf(bean.page), Login.getLoginUser(mainActivity)
                            .getUserId(), Login.getLoginUser(mainActivity)
                            .getToken()));
        }
    }

    private String getparamMsg(String state, String size, String page,
                               String userId, String token) {
        // The JSON text is built by joining strings and then passed through JSONObject. For
        // example, state "1", size "10", page "2", userId "u" and token "t" give
        // {"state":"1","size":"10","page":"2","userId":"u","token":"t"}.
        String msg = "{\"state\":\"" + state + "\",\"size\":\"" + size
                + "\",\"page\":\"" + page + "\",\"userId\":\"" + userId
                + "\",\"token\":\"" + token + "\"}";
        String json = "";
        try {
            json = new JSONObject(msg).toString();
        } catch (JSONException e) {
            // If parsing fails, the stack trace is printed and json keeps its initial empty value.
            e.printStackTrace();
        }

        return json;
    }

    @Override
    void initHandler() {
        handler = new Handler() {

            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case -1:
                        // Clears isPulling and closes both indicators before deciding how to
                        // report the failure.
                        isPulling = false;

                        mPullRefreshListView.onRefreshComplete();
                        loadingWindow.dismiss();
                        General g = (General) msg.obj;
                        // A status of "1" sends the user to LoginActivity; any other status shows
                        // its mes text as a toast. The cast requires the host activity to be a
                        // MainHbactivity.
                        if (g.sc.equals("1")) {
                            Intent i = new Intent((MainHbactivity) mainActivity,
                                    LoginActivity.class);
                            i.putExtra("type", "0");
                            startActivityWithAnim(i);
                        } else {
                            MsgUtil.showToast(mainActivity, g.mes);
                        }
                        break;

                    case 0:
                        // For state 1, a count of "3" gives the label "未使用(3)". A null or empty
                        // count gives "(0)". The host activity must be a MainHbactivity.
                        if (state == 1) {
                            if (count!=null&&!count.equals("")) {
                                ((MainHbactivity) mainActivity).type1_TV.setText("未使用" + "(" + count + ")");
                            }else{
                                ((MainHbactivity) mainActivity).type1_TV.setText("未使用" + "(0" + ")");
                            }
                        }
                        // The entries are appended; a refresh already emptied the list in hbList.
                        list.addAll((ArrayList<Hb.HbBean>) msg.obj);
                        adapter.notifyDataSetChanged();
                        mPullRefreshListView.postInvalidate();
                        isPulling = false;
                        mPullRefreshListView.onRefreshComplete();
                        loadingWindow.dismiss();
                        // The no-data text depends on the total list size, after the merge and
                        // after the indicators close.
                        if (list.size() <= 0) {
                            nodata_TV.setVisibility(View.VISIBLE);
                        } else {
                            nodata_TV.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start and end are reported to MobclickAgent under the fixed name "HbList",
        // paired across onResume and onPause.
        MobclickAgent.onPageStart("HbList");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HbList");
    }

}
