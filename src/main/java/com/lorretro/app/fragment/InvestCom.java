/*
 * Shows a paged, pull-to-refresh list of bids fetched by POST from the bidList endpoint with type
 * "2", using a view built once in onCreate and reused on each onCreateView. A pull-down, each time
 * the page becomes visible, and an "investCom" broadcast carrying a true "invsertsuc" extra all
 * reset paging and call getAll(true), which empties the list first. A pull-up advances the page
 * and calls getAll(false) to append. The Volley response listener turns each reply into a handler
 * message, and the handler updates the shared bids list, the empty-state text and the loading and
 * refresh indicators. hasNext, set from each successful reply, decides whether a pull-up may fetch
 * more.
 */
package com.lorretro.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lorretro.app.R;
import com.lorretro.app.adapter.BidAdapter;
import com.lorretro.app.bean.Bid;
import com.lorretro.app.bean.BidInfo;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.PageBean;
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

/**
 * 投资企业
 */
public class InvestCom extends BaseFragment {
	private View investCom;
	private PullToRefreshListView mPullRefreshListView;
	private LoadingWindow loadingWindow;
	private ViewTreeObserver observer = null;
	/**
	 * Backing list handed to BidAdapter. It is cleared and appended in place, so the adapter is
	 * notified after each change, and item clicks index straight into it.
	 */
	private ArrayList<Bid.BidBean> bids;
	private BidAdapter bidAdapter;
	/**
	 * Paging state whose page and size go into each request; restorePage comes before every reload
	 * from scratch and setNextPage before each appended load.
	 */
	private PageBean bean;
	private boolean isFirst = true;
	private TextView nodata_TV;
	private boolean hasNext = true;
	private boolean investSuc = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated once here rather than in onCreateView so the list and its loaded rows live as
		// long as the fragment, not just its view.
		investCom = inflater.inflate(R.layout.common_divider_listview, (ViewGroup) getActivity().findViewById(R.id.info_VP), false);
		initView(investCom);
		initHandler();
		// Registered once, until onDestroy: DetailActivity sends "investCom" while this page is
		// paused.
		IntentFilter filter =new IntentFilter();
		filter.addAction("investCom");
		mainActivity.registerReceiver(investComReceiver, filter);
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
				// comes from the last successful response and starts true.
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
				// Passes the bid's id and type plus a "from" tag whose value equals the broadcast
				// action this fragment listens for.
				Bid.BidBean bean = bids.get(position);
				Intent i = new Intent(mainActivity, DetailActivity.class);
				i.putExtra("id", bean.id);
				i.putExtra("type", bean.type);
				i.putExtra("from", "investCom");
				startActivityWithAnim(i);
			}
		});

		bids = new ArrayList<Bid.BidBean>();
		bidAdapter = new BidAdapter(mainActivity, bids);
		mPullRefreshListView.setAdapter(bidAdapter);
		bean = new PageBean();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached view may still be attached to a container from an earlier onCreateView, and
		// Android refuses to add a view that already has a parent, so it is detached first.
		ViewGroup p = (ViewGroup) investCom.getParent();
		if (p != null) {
			p.removeView(investCom);
		}
		return investCom;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Test.showLog("madandeeeeeeeeeeeeeeeeeeeeeeeee");
		// Reloads from the first page every time the page becomes visible, not only the first time,
		// once onCreate has built the page.
		if (getUserVisibleHint() && loadingWindow != null) {
			loadingWindow.show();
			bean.restorePage();
			getAll(true);
		}
	}

	private void getAll(boolean isreflush) {
		if (isreflush) {
			// Cleared before the request is sent so a reload shows an empty list rather than stale
			// rows until the reply arrives.
			bids.clear();
			bidAdapter.notifyDataSetChanged();
			mPullRefreshListView.postInvalidate();
		}
		business(false, new ApiRequest() {
			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				Test.showLog("all==================all");
				params.put("type", "2");
				// Page and size go out as decimal strings, so page 3 with size 10 sends "3" and
				// "10".
				params.put("page", new StringBuilder().append(bean.page).toString());
				params.put("size", new StringBuilder().append(bean.size).toString());
				BidInfo bidinfo = new BidInfo();
				GsonRequest req = new GsonRequest(Request.Method.POST, new StringBuilder().append(ConstantValue.APP_URI).append("/financing/bidList.action").toString(), new Response.Listener<GsonCall>() {
					@Override
					public void onResponse(GsonCall gsonCall) {
						Test.showLog("=================handler前============");
						// Rebuilds the handler if it is null so the messages below always have a
						// handler to go to.
						if(handler==null) {
							initHandler();
						}
						Test.showLog("=================handler后============");
						BidInfo result = (BidInfo) gsonCall;
						// Only sc "200" counts as success. hasNext becomes true only when the
						// reply's hasNext is exactly "1", so any other value stops further
						// pull-ups.
						if (result.general.sc.equals("200")) {
							if(result.general.hasNext.equals("1")) {
								hasNext = true;
							}else{
								hasNext = false;
							}
							Message message = handler.obtainMessage(0);
							message.obj = result.bids;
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
						// Request failures are reported through getErrMsg rather than through the
						// handler below.
						getErrMsg(error);
					}
				}, bidinfo, params);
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
				// Case -1 also shows the server message unless sc is "1", and case 0 appends the
				// page.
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
					bids.addAll((ArrayList<Bid.BidBean>) msg.obj);
					bidAdapter.notifyDataSetChanged();
					mPullRefreshListView.postInvalidate();
					// The empty-state text depends on the whole list, so an appended page with no
					// rows leaves it hidden when earlier pages had rows.
					if(bids.size()<=0){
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
		// Paired with onPageEnd in onPause so analytics records the time this page spends in the
		// foreground.
		MobclickAgent.onPageStart("InvestCom");
	}
	
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InvestCom");

	}
	/**
	 * Registered in onCreate. A missing or false "invsertsuc" extra leaves the list as it is,
	 * while a true one reloads from the first page.
	 */
	BroadcastReceiver investComReceiver= new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("investCom")){
				investSuc = intent.getBooleanExtra("invsertsuc",false);
				if(investSuc){
					loadingWindow.show();
					bean.restorePage();
					getAll(true);
				}
			}
		}
		
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering, such as when the receiver is not registered, is
		// ignored so destruction carries on.
		try{mainActivity.unregisterReceiver(investComReceiver);
		}catch(Exception e){}
	}

}
