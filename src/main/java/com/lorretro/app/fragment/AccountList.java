/*
 * Shows a paged list of account entries for the logged-in user in a pull-to-refresh list, filtered
 * by the string set through setType. Pulling down, or the fragment becoming visible, resets the
 * page and reloads from the start; pulling up moves to the next page and appends, unless the last
 * reply said there is no next page. backAccountList either sends the user to login or hands a JSON
 * body to BaseFragment.business, whose reply callback posts message 0 (rows) or -1 (status) to the
 * handler built in initHandler, which updates the list on the main thread.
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
import com.lorretro.app.AccountDetailActivity;
import com.lorretro.app.LoginActivity;
import com.lorretro.app.MainAccountListActivity;
import com.lorretro.app.R;
import com.lorretro.app.adapter.AccountAdapter;
import com.lorretro.app.bean.Account;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.PageBean;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.Test;
import com.lorretro.app.widget.LoadingWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账款列表
 */
public class AccountList extends BaseFragment {
    private PullToRefreshListView mPullRefreshListView;
    private ArrayList<Account.AccountBean> list;
    private AccountAdapter adapter;
    private ViewTreeObserver observer = null;
    private boolean isFirst = true;
    private boolean hasNext = true;//判断是否还有数据
    private PageBean bean;
    private String type;
    private LoadingWindow loadingWindow;
    private TextView nodata_TV;
    private View view;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built once in onCreate rather than in onCreateView, so the rows and paging
        // state survive when the fragment's view is torn down and recreated.
        if (view == null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // info_VP only supplies layout parameters here; attachToRoot is false, so the view is
            // not added to it.
            view = inflater.inflate(R.layout.common_divider_listview, (ViewGroup) getActivity().findViewById(R.id.info_VP), false);
            initView(view);
            initHandler();
        }
    }

    private void initView(final View rootView) {
        loadingWindow = new LoadingWindow(mainActivity, rootView);
        nodata_TV = (TextView) rootView.findViewById(R.id.nodata_TV);
        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.all_LV);
        //注册刷新事件监听
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // business sets isPulling while a request is in flight, so a second pull-down in
                // that time is refused and the indicator is closed at once instead of spinning.
                if (isPulling == false) {
                    loadingWindow.show();
                    // The page is reset before backAccountList(true) clears the current rows, so
                    // the reply holds the first page only.
                    bean.restorePage();
                    backAccountList(true);
                } else {
                    mPullRefreshListView.onRefreshComplete();
                    MsgUtil.showToast(mainActivity, "正在加载,请稍后");
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // hasNext holds the last successful reply's general.hasNext, where "1" means more
                // pages exist.
                if (hasNext) {
                    loadingWindow.show();
                    // The page number is advanced and the reload flag is false, so the next page
                    // is appended to the rows already shown.
                    bean.setNextPage();
                    backAccountList(false);
                } else {
                    mPullRefreshListView.onRefreshComplete();
                    MsgUtil.showToast(mainActivity, "已经是最后一页了");
                }
            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Account.AccountBean bean = list.get(position);
                // The chosen row's id, creditId, issue and type go to the detail screen as extras.
                Intent i = new Intent(mainActivity, AccountDetailActivity.class);
                i.putExtra("id", bean.id);
                i.putExtra("creditId", bean.creditId);
                i.putExtra("issue", bean.issue);
                i.putExtra("type", bean.type);
                startActivityWithAnim(i);
            }
        });
        // This list is shared with the adapter; the handler appends to it and then notifies the
        // adapter.
        list = new ArrayList<Account.AccountBean>();
        adapter = new AccountAdapter((MainAccountListActivity) mainActivity, list);
        mPullRefreshListView.setAdapter(adapter);
        bean = new PageBean();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same view is returned on every call and may still be attached to the previous
        // container; detaching it first avoids ViewGroup.addView rejecting a child that already
        // has a parent.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Test.showLog("madandeeeeeeeeeeeeeeeeeeeeeeeee");
        // loadingWindow is set only in initView, so a visibility change before onCreate does
        // nothing, and bean exists whenever this branch runs.
        if (getUserVisibleHint() && loadingWindow != null) {
            loadingWindow.show();
            bean.restorePage();
            backAccountList(true);
        }
    }


    //账款列表接口访问
    private void backAccountList(final boolean isreflush) {

        // On reload the old rows are cleared before the request, so they disappear while the first
        // page loads.
        if (isreflush) {
            list.clear();
            adapter.notifyDataSetChanged();
            mPullRefreshListView.postInvalidate();
        }
        // Without a login, business is never called, so isPulling is reset here and the loading
        // window hidden before opening the login screen with type "0".
        if (!Login.isLogin((MainAccountListActivity) mainActivity)) {
            isPulling = false;
            Intent i = new Intent((MainAccountListActivity) mainActivity, LoginActivity.class);
            i.putExtra("type", "0");
            startActivityWithAnim(i);
            loadingWindow.dismiss();
        } else {
            // Passing true makes business encrypt the body and add a digest; page and size are
            // read from bean now, after restorePage or setNextPage has run.
            business(true, new ApiRequest() {

                @Override
                public GsonRequest Sendrequest(HashMap<String, String> params) {
                    Account account = new Account();
                    GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI + "/account/backAccountList.action",
                            new Response.Listener<GsonCall>() {
                                @Override
                                public void onResponse(GsonCall gsonCall) {
                                    // onDestroyView drops the handler, and a reply can arrive
                                    // after that; a new handler is built so the message can still
                                    // be delivered.
                                    if (handler == null) {
                                        initHandler();
                                    }
                                    Account result = (Account) gsonCall;
                                    // Only sc "200" counts as success; any other code is passed on
                                    // with its General as message -1.
                                    if (result.general.sc.equals("200")) {
                                        if (result.general.hasNext.equals("1")) {
                                            hasNext = true;
                                        } else {
                                            hasNext = false;
                                        }
                                        // The reply runs off the handler's flow, so rows are
                                        // handed over as message 0 and applied in handleMessage.
                                        Message message = handler.obtainMessage(0);
                                        message.obj = result.list;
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
                            // getErrMsg turns the network failure into a General and posts it as
                            // message -1, the same path as a server status.
                            getErrMsg(error);
                        }
                    }, account, params);
                    return req;
                }
            }, getparamMsg(getType(), bean.size + "", bean.page + "", Login.getLoginUser((MainAccountListActivity) mainActivity).getUserId(), Login.getLoginUser((MainAccountListActivity) mainActivity).getToken()));
        }

    }

    /**
     * All five values arrive as strings (size and page are joined with ""), e.g. type "1", size
     * "10", page "1" give a JSON object with five string fields; if JSONException is thrown the
     * empty string is returned.
     */
    private String getparamMsg(String type, String size, String page, String userId, String token) {
        String str = "";
        try {
            // values are escaped by JSONObject; null values are kept as "null" strings
            JSONObject msg = new JSONObject();
            msg.put("type", String.valueOf(type));
            msg.put("size", String.valueOf(size));
            msg.put("page", String.valueOf(page));
            msg.put("userId", String.valueOf(userId));
            msg.put("token", String.valueOf(token));
            str = msg.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        // Every failure ends the pull state, closes the refresh indicator and
                        // hides the loading window before deciding what to show.
                        isPulling = false;
                        mPullRefreshListView.onRefreshComplete();
                        loadingWindow.dismiss();
                        General g = (General) msg.obj;
                        // sc "1" opens the login screen; any other code, including the local
                        // 800–805 codes from getErrMsg, shows its mes as a toast.
                        if (g.sc.equals("1")) {
                            Intent i = new Intent((MainAccountListActivity) mainActivity, LoginActivity.class);
                            i.putExtra("type", "0");
                            startActivityWithAnim(i);
                        } else {
                            MsgUtil.showToast((MainAccountListActivity) mainActivity, g.mes);
                        }
                        break;
                    case 0:
                        // Rows are appended; on a reload backAccountList has already emptied the
                        // list, so the result is the first page alone.
                        list.addAll((ArrayList<Account.AccountBean>) msg.obj);
                        adapter.notifyDataSetChanged();
                        mPullRefreshListView.postInvalidate();
                        isPulling = false;
                        mPullRefreshListView.onRefreshComplete();
                        loadingWindow.dismiss();
                        // The empty-state text is updated only after a successful load; a failure
                        // leaves it as it was.
                        if (list.size() > 0) {
                            nodata_TV.setVisibility(View.GONE);
                        } else {
                            nodata_TV.setVisibility(View.VISIBLE);
                        }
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
        // Starts analytics timing for this page; onPause ends it under the same name.
        MobclickAgent.onPageStart("AccountList");
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AccountList");
    }
}
