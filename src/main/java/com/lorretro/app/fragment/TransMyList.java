/*
 * Shows one page at a time of the signed-in user's transfer records of the kind given by type, in
 * a pull-to-refresh list. onCreate inflates the view and wires it once, and onCreateView hands
 * back that same view. A reload starts when the page becomes visible or is pulled down, and a
 * pull-up fetches the next page. creditorAssignmentList posts a request whose Volley callback
 * passes the result to the Handler. The Handler appends rows or handles the error there. The list,
 * the PageBean and the hasNext flag carry state between these calls.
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
import com.lorretro.app.LoginActivity;
import com.lorretro.app.MainTransMyListActivity;
import com.lorretro.app.R;
import com.lorretro.app.TransMyDetailActivity;
import com.lorretro.app.adapter.MyTransAdapter;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.MyTrans;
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

public class TransMyList extends BaseFragment {
	private MyTransAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private ArrayList<MyTrans.MyTransBean> list;
	private View view;
	/**
	 * List kind. It is sent as the request's "type" field, given to the adapter and MyTrans, and
	 * picks the request code when a row is clicked.
	 */
	private int type;
	private ViewTreeObserver observer = null;
	private PageBean bean;
	/**
	 * Only cleared inside the first pre-draw, and only when isPulling is already set then.
	 */
	private boolean isFirst = true;
	/**
	 * Set from the "hasNext" field of the last successful response, and read by pull-up. It starts
	 * true so the first pull-up can page on.
	 */
	private boolean hasNext = true;
	private TextView nodata_TV;
	private LoadingWindow loadingWindow;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated against the pager with attachToRoot false, so the view takes that parent's
		// layout params but stays detached until onCreateView returns it.
		view = inflater.inflate(R.layout.common_divider_listview,
				(ViewGroup) getActivity().findViewById(R.id.info_VP), false);
		initView(view);
		// Builds the handler before any request can answer. onResponse also rebuilds it if it is
		// null.
		initHandler();
	}

	private void initView(final View v) {
		loadingWindow = new LoadingWindow(mainActivity, v);
		nodata_TV = (TextView) v.findViewById(R.id.nodata_TV);
		observer = v.getViewTreeObserver();
		// Runs on the first draw pass of the list view, so the loading window can be shown once
		// the view is laid out.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (isFirst) {
					if (isPulling) {
						isFirst = false;
						loadingWindow.show();
					}
				}
				// Removes itself on its first call whatever isFirst held, so it runs exactly once
				// per view.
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
						// Stops a second reload while one is in progress. The pull indicator is
						// closed at once and a wait toast is shown.
						if (!isPulling) {
							loadingWindow.show();
							// Resets paging to the first page before refresh=true clears the rows.
							bean.restorePage();
							creditorAssignmentList(true);
						} else {
							mPullRefreshListView.onRefreshComplete();
							MsgUtil.showToast(mainActivity, "正在加载,请稍后");
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With no further page the indicator is closed at once, since no request
						// will close it.
						if (hasNext) {
							loadingWindow.show();
							// Advances the page, and refresh=false makes the response append to
							// the rows already shown.
							bean.setNextPage();
							creditorAssignmentList(false);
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
				// The clicked position indexes the same list the adapter was built with.
				MyTrans.MyTransBean bean = list.get(position);
				Intent i = new Intent((MainTransMyListActivity) mainActivity,
						TransMyDetailActivity.class);
				i.putExtra("title", bean.title);
				i.putExtra("zqId", bean.zqId);
				i.putExtra("type", type+"");
				// Type 1 starts the detail with request code 2 and type 2 with code 1. Any other
				// type opens it without waiting for a result.
				if (type == 1) {
					startActivityForResult(i, 2);
				}
				else if (type == 2) {
					startActivityForResult(i, 1);
				}
				else {
					startActivityWithAnim(i);
				}
			}
		});

		// Created once and given to the adapter. After that it is only cleared or appended in
		// place, never reassigned.
		list = new ArrayList<MyTrans.MyTransBean>();
		adapter = new MyTransAdapter((MainTransMyListActivity) mainActivity,
				list);
		mPullRefreshListView.setAdapter(adapter);
		bean = new PageBean();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is made once in onCreate and reused. It must leave a previous parent before it
		// is returned again, or adding it to a new container would fail.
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
		// Reloads from the first page every time the page becomes visible to the user, once
		// onCreate has built the list.
		if (getUserVisibleHint() && loadingWindow != null) {
			loadingWindow.show();
			bean.restorePage();
			creditorAssignmentList(true);
		}
	}

	/**
	 * With isreflush true the rows are cleared before the request, so a failed reload leaves the
	 * list empty.
	 */
	private void creditorAssignmentList(boolean isreflush) {
		if (isreflush) {
			list.clear();
			adapter.notifyDataSetChanged();
			mPullRefreshListView.postInvalidate();
		}
		// Without a login no request is sent; isPulling, the pull indicator and the loading window
		// are reset here because no response will arrive to reset them.
		if (!Login.isLogin((MainTransMyListActivity) mainActivity)) {
			isPulling = false;
			mPullRefreshListView.onRefreshComplete();
			Intent i = new Intent((MainTransMyListActivity) mainActivity,
					LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
			return;
		}

		// The request is built inside Sendrequest from the map given to it. The JSON string below
		// carries type, page size, page number, user id and token.
		business(true, new ApiRequest() {

			@Override
			public GsonRequest Sendrequest(HashMap<String, String> map) {
				// Serves as the request's parameter bean and is also the object the response
				// parses into.
				MyTrans myTrans = new MyTrans();
				myTrans.setType(type);
				GsonRequest req = new GsonRequest(Request.Method.POST,
						ConstantValue.APP_URI
								+ "/account/creditorAssignmentListV2.action",
						new Response.Listener<GsonCall>() {

							@Override
							public void onResponse(GsonCall gsonCall) {
								// The handler is rebuilt here if it was lost, because the messages
								// below need it.
								if (handler == null) {
									initHandler();
								}
								MyTrans result = (MyTrans) gsonCall;
								// "200" means success. hasNext is true only for the exact string
								// "1".
								if (result.general.sc.equals("200")) {
									if (result.general.hasNext.equals("1")) {
										hasNext = true;
									}
									else {
										hasNext = false;
									}
									// What 0 carries to handleMessage is the parsed row list.
									Message message = handler.obtainMessage(0);
									message.obj = result.list;
									handler.sendMessage(message);
								} else {
									// Code -1 carries the General status block, so the handler can
									// tell a login failure from other messages.
									Message message = handler.obtainMessage(-1);
									message.obj = result.general;
									handler.sendMessage(message);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Network or parse errors go to getErrMsg and skip the handler.
								getErrMsg(error);
							}
						}, myTrans, map);
				return req;
			}
		}, getparamMsg(type+"", bean.size+"", bean.page+"",
				Login.getLoginUser((MainTransMyListActivity) mainActivity)
						.getUserId(), Login.getLoginUser(
						(MainTransMyListActivity) mainActivity).getToken()));
	}

	private String getparamMsg(String type, String size, String page,
			String userId, String token) {
		// For type 1, size 10 and page 1 this gives
		// {"type":"1","size":"10","page":"1","userId":…,"token":…}, with every value sent as a
		// string.
		String msg = "{\"type\":\"" + type + "\",\"size\":\"" + size
				+ "\",\"page\":\"" + page + "\",\"userId\":\"" + userId
				+ "\",\"token\":\"" + token + "\"}";
		String str = "";
		try {
			// The string is parsed and printed again. If parsing throws, the method returns "".
			str = new JSONObject(msg).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	void initHandler() {
		// Handles all UI updates for responses, so list and view changes happen inside
		// handleMessage.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					adapter.setType(type);
					// On a refresh the list was cleared first, so the received rows replace it. On
					// a pull-up they are appended after the earlier pages.
					list.addAll((ArrayList<MyTrans.MyTransBean>) msg.obj);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.postInvalidate();
					isPulling = false;
					mPullRefreshListView.onRefreshComplete();
					loadingWindow.dismiss();
					// The no-data text shows only when the combined list is empty after the
					// append.
					if (list.size() <= 0) {
						nodata_TV.setVisibility(View.VISIBLE);
					} else {
						nodata_TV.setVisibility(View.GONE);
					}
					break;
				case -1:
					isPulling = false;
					mPullRefreshListView.onRefreshComplete();
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// Status "1" opens the login screen. Any other status shows the server's
					// message.
					if (g.sc.equals("1")) {
						Intent i = new Intent(
								(MainTransMyListActivity) mainActivity,
								LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
						MsgUtil.showToast((MainTransMyListActivity) mainActivity,
								g.mes);
					}
					break;
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page timing starts here, paired with onPageEnd in onPause under the same page
		// name.
		MobclickAgent.onPageStart("TransMyList");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TransMyList");
	}

}
