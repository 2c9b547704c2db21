/*
 * Shows a paged, pull-to-refresh list of ShanxingbaoBean items fetched by POST from the bidList
 * endpoint with type "4", using a view built once in onCreate and reused on each onCreateView. A
 * pull-down, or the page becoming visible, resets paging and calls getAll(true), which empties the
 * list before requesting. A pull-up advances the page and calls getAll(false) to append. The
 * response listener posts message 0 with the rows or -1 with the general status, and the handler
 * updates the list, the empty-state text and the loading and refresh indicators. hasNext, set from
 * each successful reply, decides whether a pull-up may fetch more.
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
import com.lorretro.app.DetailShanxingbaoActivity;
import com.lorretro.app.R;
import com.lorretro.app.adapter.ShanxingbaoAdapter;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.PageBean;
import com.lorretro.app.bean.Shanxingbao;
import com.lorretro.app.bean.Shanxingbao.ShanxingbaoBean;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.Test;
import com.lorretro.app.widget.LoadingWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class InvestSX extends BaseFragment {
	private PullToRefreshListView mPullRefreshListView;
	private LoadingWindow loadingWindow;
	private ViewTreeObserver observer = null;
	private boolean isFirst = true;
	private View investSX;
	/**
	 * Backing list shared with ShanxingbaoAdapter. It is changed in place and indexed directly by
	 * item clicks.
	 */
	private ArrayList<ShanxingbaoBean> list;
	private ShanxingbaoAdapter adapter;
	/**
	 * Paging state sent with each request; restorePage comes before every full reload and
	 * setNextPage before each appended load.
	 */
	private PageBean bean;
	private TextView  nodata_TV;
	private boolean hasNext = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated once here rather than in onCreateView so the list and its loaded rows outlive
		// any single view of the fragment.
		investSX = inflater.inflate(R.layout.common_divider_listview, (ViewGroup) getActivity().findViewById(R.id.info_VP), false);
		initView(investSX);
		initHandler();
	}

	private void initView(View v) {
		loadingWindow = new LoadingWindow(mainActivity, v);
		nodata_TV=(TextView)v.findViewById(R.id.nodata_TV);
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.all_LV);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Skipped while isPulling is set; otherwise it does the same reset-and-reload as
				// becoming visible.
				if (!isPulling) {
					loadingWindow.show();
					bean.restorePage();
					getAll(true);
				} else {
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(mainActivity, "正在加载,请稍后");
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up while a load is in flight ends the gesture as a pull-down does. hasNext
				// reflects the last successful page and starts true.
				if (isPulling) {
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(mainActivity, "正在加载,请稍后");
				} else if (hasNext) {
					loadingWindow.show();
					bean.setNextPage();
					getAll(false);
				} else {
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(mainActivity, "已经是最后一页了");
				}
			}
		});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShanxingbaoBean bean = list.get(position);
				// Only items whose sell status equals "S" open the detail screen with their id.
				// Any other status shows a toast and opens nothing.
				if (bean.getSellStatus().equals("S")) {
					Intent i = new Intent(mainActivity, DetailShanxingbaoActivity.class);
					i.putExtra("id", bean.getId());
					startActivityWithAnim(i);
				} else {
					MsgUtil.showToast(mainActivity, "很抱歉，善行宝未发售");
				}
			}
		});

		list = new ArrayList<ShanxingbaoBean>();
		adapter = new ShanxingbaoAdapter(mainActivity, list);
		mPullRefreshListView.setAdapter(adapter);
		bean = new PageBean();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached view may still sit in a container from an earlier onCreateView, and a view
		// with a parent cannot be added again, so it is detached first.
		ViewGroup p = (ViewGroup) investSX.getParent();
		if (p != null) {
			p.removeView(investSX);
		}
		return investSX;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Test.showLog("madandeeeeeeeeeeeeeeeeeeeeeeeee");
		// Every time the page becomes visible the list is cleared and reloaded from the first page,
		// once onCreate has built the page.
		if (getUserVisibleHint() && loadingWindow != null) {
			loadingWindow.show();
			bean.restorePage();
			getAll(true);
		}
	}

	private void getAll(boolean isreflush) {
		// Emptied before the request goes out so a reload shows no stale rows while waiting for
		// the reply.
		if (isreflush) {
			list.clear();
			adapter.notifyDataSetChanged();
			mPullRefreshListView.postInvalidate();
		}
		business(false, new ApiRequest() {
			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				// Page and size are sent as decimal strings, so page 2 with size 10 sends "2" and
				// "10".
				params.put("page", new StringBuilder().append(bean.page).toString());
				params.put("size", new StringBuilder().append(bean.size).toString());
				params.put("type", "4");
				Shanxingbao shanxingbao = new Shanxingbao();

				GsonRequest req = new GsonRequest(Request.Method.POST, new StringBuilder().append(ConstantValue.APP_URI).append("/financing/bidList.action").toString(),
						new Response.Listener<GsonCall>() {
							@Override
							public void onResponse(GsonCall gsonCall) {
								// Rebuilds the handler if it is null so the messages below always
								// have a handler to go to.
								if(handler==null) {
									initHandler();
								}
								Shanxingbao result = (Shanxingbao) gsonCall;
								// Success requires sc "200". hasNext stays true only when the
								// reply's hasNext is exactly "1", and any other value blocks
								// further pull-ups.
								if (result.general.sc.equals("200")) {
									if(result.general.hasNext.equals("1")) {
										hasNext = true;
									}else{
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
								// Request failures are reported through getErrMsg, not through the
								// handler.
								getErrMsg(error);
							}
						}, shanxingbao, params);
				return req;
			}
		}, null);
	}

	@Override
	void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Both cases clear isPulling, end the pull gesture and dismiss the loading window.
				// Case -1 also toasts the server message unless sc is "1", and case 0 appends the
				// received page.
				switch (msg.what) {
				case -1:
					isPulling = false;
					mPullRefreshListView.onRefreshComplete();
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					if (!g.sc.equals("1")) {
						MsgUtil.showToast(mainActivity, g.mes);
					}
					break;
				case 0:
					list.addAll((ArrayList<ShanxingbaoBean>) msg.obj);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.postInvalidate();
					// The empty-state check looks at the whole accumulated list, not just the page
					// that arrived.
					if(list.size()<=0){
						nodata_TV.setVisibility(View.VISIBLE);
					}else{
						nodata_TV.setVisibility(View.GONE);
					}
					isPulling = false;
					mPullRefreshListView.onRefreshComplete();
					loadingWindow.dismiss();
					break;
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so analytics measures the time this page is in the
		// foreground.
		MobclickAgent.onPageStart("InvestSX");

	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InvestSX");
	}

}
