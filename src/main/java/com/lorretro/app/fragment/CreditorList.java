/*
 * Shows a paged, pull-to-refresh list of creditor records of one type for the logged-in user, and
 * opens a detail screen when a row is tapped. onCreate inflates and wires the view once and keeps
 * it, so onCreateView only detaches and returns that same view. A load starts from a visibility
 * change or a pull gesture. The page state in bean is reset or advanced, getcreditor posts a
 * request to the creditor list action, and onResponse hands the result to the Handler, which
 * appends rows, ends the loading state and shows or hides the empty-data label. hasNext, taken
 * from each successful response, gates pull-up paging, and the inherited isPulling flag gates
 * pull-down.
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
import com.lorretro.app.CreditorDetailActivity;
import com.lorretro.app.LoginActivity;
import com.lorretro.app.R;
import com.lorretro.app.adapter.CreditorAdapter;
import com.lorretro.app.bean.Creditor;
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
 * 债权列表
 */

public class CreditorList extends BaseFragment {

	/**
	 * Inflated once in onCreate and returned by every onCreateView, so loaded rows survive the
	 * view being attached again.
	 */
	private View view;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Sent as the type field of each request and passed on to the detail screen, so it must be set
	 * before the page first loads.
	 */
	private String type;
	private CreditorAdapter adapter;
	/**
	 * Mirrors general.hasNext of the last successful response ("1" means another page exists). It
	 * starts true so the first pull-up is allowed.
	 */
	private boolean hasNext = true;
	private PageBean bean;
	/**
	 * Shared with the adapter. Refreshes clear it and the Handler appends to it, and the adapter
	 * only redraws after notifyDataSetChanged.
	 */
	private ArrayList<Creditor.CreditorBean> list;
	private LoadingWindow loadingWindow;
	private TextView nodata_TV;
	private ViewTreeObserver observer = null;
	/**
	 * Makes the pre-draw hook show the loading window at most once.
	 */
	private boolean isFirst = true;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The pager is passed only for layout params; attach is false because onCreateView returns
		// the view later.
		view = inflater.inflate(R.layout.common_divider_listview,
				(ViewGroup) getActivity().findViewById(R.id.info_VP), false);
		initView(view);
		// The Handler is built after the views because its messages touch list, adapter and
		// nodata_TV.
		initHandler();
	}

	/**
	 * @Method: initView
	 * @Description: 初始化View<br/>
	 * @param v
	 */

	private void initView(final View v) {
		loadingWindow = new LoadingWindow(mainActivity, v);
		nodata_TV = (TextView) v.findViewById(R.id.nodata_TV);
		observer = v.getViewTreeObserver();
		// On the first frame, shows the loading window if a load is already in flight, then
		// unregisters itself so it runs only once.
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
		// BOTH turns on pull-down for a fresh first page and pull-up for the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// While a load is running a second one is refused, but onRefreshComplete is still
				// needed so the pull header stops spinning.
				if (!isPulling) {
					loadingWindow.show();
					bean.restorePage();
					getcreditor(true);
				} else {
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(mainActivity, "正在加载,请稍后");
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (hasNext) {
					loadingWindow.show();
					// The page is advanced before the request so getparamMsg reads the new number;
					// false keeps the rows already shown.
					bean.setNextPage();
					getcreditor(false);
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
				// The tapped row's id and title, plus this fragment's type, go to the detail
				// screen as extras.
				Creditor.CreditorBean bean = list.get(position);
				Intent i = new Intent(mainActivity, CreditorDetailActivity.class);
				i.putExtra("id", bean.id);
				i.putExtra("type", type + "");
				i.putExtra("title", bean.title);
				startActivityWithAnim(i);

			}
		});
		// Page state must exist before any load, since setUserVisibleHint and both pull handlers
		// read it.
		bean = new PageBean();
		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.all_LV);
		list = new ArrayList<Creditor.CreditorBean>();
		adapter = new CreditorAdapter(mainActivity, list);
		mPullRefreshListView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view may still belong to an earlier container, and Android throws when a view
		// that already has a parent is added again, so it is detached first.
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
		// Every time the page becomes visible, the list is cleared and loaded again from page one.
		// Before onCreate has built the views there is nothing to load into; the pager's own hint
		// loads it then.
		if (getUserVisibleHint() && loadingWindow != null) {
			loadingWindow.show();
			bean.restorePage();
			getcreditor(true);
		}
	}

	private void getcreditor(boolean isreflush) {
		// A refresh empties the rows first, so stale items are not shown while page one loads.
		if (isreflush) {
			list.clear();
			adapter.notifyDataSetChanged();
			mPullRefreshListView.postInvalidate();
		}
		// Without a login no request is sent, so nothing else would clear isPulling or close the
		// loading window; both are done here before the login screen opens.
		if (!Login.isLogin(mainActivity)) {
			isPulling = false;
			Intent i = new Intent(mainActivity, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {

			// Sendrequest builds a POST to the creditor list action; the parsed reply reaches
			// onResponse as a Creditor.
			business(true, new ApiRequest() {

				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					final Creditor creditor = new Creditor();
					GsonRequest req = new GsonRequest(Request.Method.POST,
							new StringBuilder().append(ConstantValue.APP_URI)
									.append("/account/creditorListV2.action")
									.toString(),
							new Response.Listener<GsonCall>() {
								@Override
								public void onResponse(GsonCall gsonCall) {
									// The handler is rebuilt here if it is null, before it is used
									// below.
									if (handler == null) {
										initHandler();
									}
									Creditor result = (Creditor) gsonCall;

									// sc "200" means success: rows go to the Handler as message 0.
									// Any other code sends the general block as message -1.
									if (result.general.sc.equals("200")) {
										if (result.general.hasNext.equals("1")) {
											hasNext = true;
										} else {
											hasNext = false;
										}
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
									// Transport failures are passed to the inherited getErrMsg.
									getErrMsg(error);

								}
							}, creditor, params);
					return req;
				}
			}, getparamMsg(type + "", bean.size + "", bean.page + "",
					Login.getLoginUser(mainActivity).getUserId(),
					Login.getLoginUser(mainActivity).getToken()));

		}
	}

	/**
	 * @param type
	 * @param size
	 * @param page
	 * @param userId
	 * @param token
	 * @return
	 * @Method: getparamMsg
	 * @Description: 获取请求json串<br/>
	 */

	private String getparamMsg(String type, String size, String page,
			String userId, String token) {
		// Every value is put as a string, e.g. type "2", size "10" and page "1" become string
		// fields of one object. If a put throws, the trace is printed and an empty string is
		// returned.
		String str = "";
		try {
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
		// The no-argument Handler binds to the calling thread's Looper, so list and view changes
		// run on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Rows are appended rather than replaced, so pages accumulate; a refresh
					// relies on getcreditor having cleared the list first.
					list.addAll((ArrayList<Creditor.CreditorBean>) msg.obj);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.postInvalidate();
					isPulling = false;
					mPullRefreshListView.onRefreshComplete();
					loadingWindow.dismiss();
					// Checked after appending, so the label reflects every page loaded, not just
					// this one.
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
					// sc "1" opens the login screen with type "0"; any other code shows the
					// server's mes text.
					if (g.sc.equals("1")) {
						Intent i = new Intent(mainActivity, LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
						MsgUtil.showToast(mainActivity, g.mes);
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
		// The page name here must match the one in onPause so each visit is recorded as a pair.
		super.onResume();
		// umeng 统计方法
		MobclickAgent.onPageStart("CreditorList");
	}

	@Override
	public void onPause() {
		super.onPause();
		// umeng 统计方法
		MobclickAgent.onPageEnd("CreditorList");
	}

}
