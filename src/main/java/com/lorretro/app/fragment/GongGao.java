/*
 * Shows a paged, pull-to-refresh list of entries fetched from the push/getPushList action, and
 * opens a destination when an entry is tapped. onCreate inflates the content view once, then wires
 * the list in initView, then builds the handler. initView ends by requesting the first page.
 * Pull-down resets the PageBean and reloads a cleared list, while pull-up advances the page and
 * appends to it. Each Volley response becomes a handler message: 0 carries the new entries and -1
 * carries the General status. The handler appends the entries, toggles the no-data text, clears
 * isPulling and closes the refresh indicator and loading window.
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
import com.lorretro.app.DetailActivity;
import com.lorretro.app.DetailGonggaoActivity;
import com.lorretro.app.DetailShanxingbaoActivity;
import com.lorretro.app.HtmlActivity;
import com.lorretro.app.MainActivity;
import com.lorretro.app.R;
import com.lorretro.app.adapter.GonggaoAdapter;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.Gonggao;
import com.lorretro.app.bean.PageBean;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.widget.LoadingWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公告fragment
 */
public class GongGao extends BaseFragment {

    /**
     * Inflated once in onCreate and handed back by every onCreateView call, so the list and its
     * entries survive the fragment's view being recreated.
     */
    private View view;// 填充内容布局

    private PullToRefreshListView mPullRefreshListView;

    private GonggaoAdapter adapter;

    /**
     * The adapter is built on this same list object, so handler changes to it appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Gonggao.GonggaoBean> list;


    private boolean hasNext = true;// 是否存在下一页

    /**
     * Its page and size are read when the request is built, so restorePage or setNextPage must run
     * before getPushList.
     */
    private PageBean bean;

    private ViewTreeObserver observer = null;

    /**
     * Lets the first pre-draw open the loading window at most once.
     */
    private boolean isFirst = true;

    private LoadingWindow loadingWindow;

    private TextView nodata_TV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // info_VP is passed with attachToRoot false, so the view only takes layout params from it;
        // onCreateView attaches it later.
        view = inflater.inflate(R.layout.common_divider_listview,
                (ViewGroup) getActivity().findViewById(R.id.info_VP), false);
        initView(view);
        initHandler();
    }

    private void initView(final View v) {
        loadingWindow = new LoadingWindow(mainActivity, v);
        nodata_TV = (TextView) v.findViewById(R.id.nodata_TV);
        mPullRefreshListView = (PullToRefreshListView) v
                .findViewById(R.id.all_LV);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Only a pull-down made while no load is pending resets to the first page
                        // and reloads with the list cleared.
                        if (!isPulling) {
                            loadingWindow.show();
                            bean.restorePage();
                            getPushList(true);
                        } else {
                            // 释放刷新图标,提交刷新
                            mPullRefreshListView.onRefreshComplete();
                            MsgUtil.showToast(mainActivity, "正在加载,请稍后");
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // While isPulling is set, a pull-up only releases the indicator, as a
                        // pull-down does. hasNext reflects the last response's general.hasNext ("1"
                        // means more pages); it starts true.
                        if (isPulling) {
                            // 释放刷新图标,提交刷新
                            mPullRefreshListView.onRefreshComplete();
                            MsgUtil.showToast(mainActivity, "正在加载,请稍后");
                        } else if (hasNext) {
                            loadingWindow.show();
                            // The page is advanced before the request reads it; the new entries
                            // are appended, not swapped in.
                            bean.setNextPage();
                            getPushList(false);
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
                // The row position indexes the list directly, so the adapter rows must stay in the
                // same order as list.
                Gonggao.GonggaoBean bean = list.get(position);
                String jtype = bean.jtype;
                // jtype picks the target: "1" opens the detail screen by id, "2" jumps to a
                // module, and "3" loads bean.url. Any other value does nothing.
                if (jtype.equals("1")) {
                    // detail
                    Intent i = new Intent(mainActivity,
                            DetailGonggaoActivity.class);
                    i.putExtra("id", bean.id);
                    startActivityWithAnim(i);
                } else if (jtype.equals("2")) {
                    // module
                    String jumpModule = bean.jumpModule;
                    // jumpModule "1" and any value not listed both open MainActivity on tab "0",
                    // and "2" opens tab "2".
                    if (jumpModule.equals("1")) {
                        Intent i = new Intent(mainActivity, MainActivity.class);
                        i.putExtra("tab_type", "0");
                        startActivity(i);
                    } else if (jumpModule.equals("2")) {
                        Intent i = new Intent(mainActivity, MainActivity.class);
                        i.putExtra("tab_type", "2");
                        startActivity(i);
                    } else if (jumpModule.equals("3")) {
                        Intent i = new Intent(mainActivity, DetailActivity.class);
                        i.putExtra("type", "2");
                        // Modules "3" and "4" both open DetailActivity with the map's "bid" value,
                        // differing only in type "2" or "0". Module "5" takes "typeid" instead.
                        i.putExtra("id", bean.map.get("bid"));
                        startActivityWithAnim(i);
                    } else if (jumpModule.equals("4")) {
                        Intent i = new Intent(mainActivity, DetailActivity.class);
                        i.putExtra("type", "0");
                        i.putExtra("id", bean.map.get("bid"));
                        startActivityWithAnim(i);
                    } else if (jumpModule.equals("5")) {
                        Intent i = new Intent(mainActivity,
                                DetailShanxingbaoActivity.class);
                        i.putExtra("id", bean.map.get("typeid"));
                        startActivityWithAnim(i);
                    } else {
                        Intent i = new Intent(mainActivity, MainActivity.class);
                        i.putExtra("tab_type", "0");
                        startActivity(i);
                    }
                } else if (jtype.equals("3")) {
                    // html
                    Intent i = new Intent(mainActivity, HtmlActivity.class);
                    i.putExtra("url", bean.url);
                    i.putExtra("text", "公告详情");
                    startActivityWithAnim(i);
                }
            }
        });

        // Creates the list, adapter and PageBean before the first getPushList call below, which
        // reads all three.
        list = new ArrayList<Gonggao.GonggaoBean>();
        adapter = new GonggaoAdapter(mainActivity, list);
        mPullRefreshListView.setAdapter(adapter);
        bean = new PageBean();
        observer = v.getViewTreeObserver();
        // Runs on the first pre-draw only, because it unregisters itself. It opens the loading
        // window if a load is still pending when the view is first drawn.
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
        // This request is started inside initView, before onCreate calls initHandler. onResponse
        // therefore checks that handler is not null.
        getPushList(true);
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
        // The same instance is returned each time, detached from any earlier parent first.
        return view;
    }

    private void getPushList(final boolean isreflush) {
        // A refresh empties the list before the request, so the response replaces the entries
        // instead of adding to them.
        if (isreflush) {
            list.clear();
            adapter.notifyDataSetChanged();
            mPullRefreshListView.postInvalidate();
        }
        // Nothing is passed as the last argument; the page and size go into the params map inside
        // Sendrequest.
        business(false, new ApiRequest() {

            @Override
            public GsonRequest Sendrequest(HashMap<String, String> params) {
                params.put("page", String.valueOf(bean.page));
                params.put("size", String.valueOf(bean.size));
                Gonggao gonggao = new Gonggao();
                GsonRequest req = new GsonRequest(
                        Request.Method.POST,
                        ConstantValue.APP_URI + "/push/getPushList.action",
                        new Response.Listener<GsonCall>() {

                            @Override
                            public void onResponse(GsonCall gsonCall) {
                                // A response that arrives while handler is null is dropped, and no
                                // message is sent.
                                if (handler != null) {
                                    Gonggao result = (Gonggao) gsonCall;
                                    if (result.general.sc.equals("200")) {
                                        // Only a status of "200" is treated as success. Then
                                        // hasNext follows general.hasNext: "1" sets it true, and
                                        // any other value, such as "0", sets it false.
                                        if (result.general.hasNext.equals("1")) {
                                            hasNext = true;
                                        } else {
                                            hasNext = false;
                                        }
                                        Message message = handler.obtainMessage(0);
                                        message.obj = result.list;
                                        handler.sendMessage(message);
                                    } else {
                                        // On a non-200 status, the General object is forwarded so
                                        // the handler can show its message.
                                        Message message = handler
                                                .obtainMessage(-1);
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
                }, gonggao, params);
                return req;
            }
        }, null);
    }

    @Override
    void initHandler() {
        handler = new Handler() {

            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // The failure path still clears isPulling and closes both indicators, so later
                    // pulls are not blocked.
                    case -1:
                        isPulling = false;

                        mPullRefreshListView.onRefreshComplete();
                        loadingWindow.dismiss();
                        General g = (General) msg.obj;
                        // A status of "1" is not shown to the user; every other status shows its
                        // mes text as a toast.
                        if (!g.sc.equals("1")) {
                            MsgUtil.showToast(mainActivity, g.mes);
                        }
                        break;

                    case 0:
                        // The entries are appended to what is already shown; a refresh emptied the
                        // list earlier in getPushList.
                        list.addAll((ArrayList<Gonggao.GonggaoBean>) msg.obj);

                        adapter.notifyDataSetChanged();
                        mPullRefreshListView.postInvalidate();
                        // The no-data text depends on the total list size, so an empty later page
                        // keeps it hidden while earlier entries remain.
                        if (list.size() <= 0) {
                            nodata_TV.setVisibility(View.VISIBLE);
                        } else {
                            nodata_TV.setVisibility(View.GONE);
                        }
                        // isPulling is cleared only after the data is merged, so a pull made
                        // during the merge is still refused.
                        isPulling = false;
                        mPullRefreshListView.onRefreshComplete();
                        loadingWindow.dismiss();
                        break;

                    default:
                        break;
                }
            }

        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start and end are reported to MobclickAgent under the fixed name "GongGao",
        // paired across onResume and onPause.
        MobclickAgent.onPageStart("GongGao");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GongGao");
    }
}
