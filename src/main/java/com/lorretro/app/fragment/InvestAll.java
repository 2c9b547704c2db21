/*
 * Shows a paged pull-to-refresh list of bids, requested with type "0" from the financing bid list
 * action. The page view is built once in onCreate and reused by onCreateView, so the list, adapter
 * and PageBean outlive view recreation. Pulling down, becoming visible, or an "investAll"
 * broadcast clears the list and restarts at the first page. Pulling up advances the PageBean while
 * the server's hasNext flag allows it. Responses reach the Handler: case 0 appends rows, case -1
 * reports errors, and both end the refresh and hide the loading window.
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
 * @description 全部
 */
public class InvestAll extends BaseFragment {
	private PullToRefreshListView mPullRefreshListView;
	private LoadingWindow loadingWindow;
	private BidAdapter bidAdapter;
	/**
	 * Supplies page and size to each request; restorePage or setNextPage is called on it before
	 * every getAll.
	 */
	private PageBean bean;
	private View investAll;
	private TextView nodata_TV;
	private ViewTreeObserver observer = null;
	private boolean isFirst = true;
	/**
	 * Set from each successful response and read only by the pull-up handler.
	 */
	private boolean hasNext=true;
	/**
	 * The adapter's backing list, changed in place and never replaced so the adapter always sees
	 * the current rows.
	 */
	private ArrayList<Bid.BidBean> bids;
	private  boolean investSuc=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// info_VP is passed only for layout parameters; attachToRoot is false, so the view is not
		// added there.
		investAll = inflater.inflate(R.layout.common_divider_listview,
				(ViewGroup) getActivity().findViewById(R.id.info_VP), false);
		initView(investAll);
		// The handler exists from onCreate so the first fetch, started from setUserVisibleHint,
		// can post to it.
		initHandler();
		// Registered once, until onDestroy: DetailActivity sends "investAll" while this page is
		// paused.
		IntentFilter filter=new IntentFilter();
		filter.addAction("investAll");
		mainActivity.registerReceiver(investAllReceiver, filter);
	}

	private void initView(View v) {
		loadingWindow = new LoadingWindow(mainActivity, v);
		nodata_TV=(TextView) v.findViewById(R.id.nodata_TV);
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.all_LV);
		// BOTH enables pull-down refresh and pull-up loading of the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(!isPulling){
					loadingWindow.show();
					bean.restorePage();
					getAll(true);
				}else{
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(mainActivity, "正在加载,请稍后");
				}
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-up during a load, or on the last page, closes the footer with a notice.
				if(isPulling){
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(mainActivity, "正在加载,请稍后");
				}else if(hasNext){
					loadingWindow.show();
					// The next page is appended, so getAll is called without clearing the list.
					bean.setNextPage();
					getAll(false);
				}else{
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(mainActivity, "已经是最后一页了");
				}
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
 				// The clicked position indexes straight into bids, the list the adapter shows.
 				Bid.BidBean bean=bids.get(position);
 				Intent i=new Intent(mainActivity, DetailActivity.class);
				i.putExtra("id", bean.id);
				i.putExtra("type", bean.type);
				i.putExtra("from", "investAll");
				startActivityWithAnim(i);
			}
		});
		// The list and adapter are created once here and shared by every later load.
		bids=new ArrayList<Bid.BidBean>();
		bidAdapter=new BidAdapter(mainActivity, bids);
		mPullRefreshListView.setAdapter(bidAdapter);
		bean=new PageBean();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Android will not add a view that already has a parent, so the cached view is detached
		// from its old container before being returned again.
		ViewGroup p = (ViewGroup) investAll.getParent();
		if (p != null) {
			p.removeView(investAll);
		}
		return investAll;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Test.showLog("madandeeeeeeeeeeeeeeeeeeeeeeeee");
		// Every time the page becomes visible, the list is cleared and fetched again from the first
		// page, once onCreate has built the page.
		if (getUserVisibleHint() && loadingWindow != null) {
			loadingWindow.show();
			bean.restorePage();
			getAll(true);
		}
	}
	private void getAll(final boolean isreflush){
		// A refresh empties the list before the request, so stale rows are not shown during the
		// load.
		if(isreflush){
			bids.clear();
			bidAdapter.notifyDataSetChanged();
			mPullRefreshListView.postInvalidate();
		}
		business(false,new ApiRequest() {
			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				Test.showLog("all==================all");
				params.put("type", "0");
				params.put("page", bean.page+"");
				params.put("size", bean.size+"");
				BidInfo bidinfo=new BidInfo();
				GsonRequest req=new GsonRequest(Request.Method.POST, 
						ConstantValue.APP_URI+"/financing/bidList.action", 
						new Response.Listener<GsonCall>() {

					@Override
					public void onResponse(GsonCall gsonCall) {
						Test.showLog("=================handler前============");
						if(handler==null){
							initHandler();
						}
						Test.showLog("=================handler后============");
						BidInfo result=(BidInfo)gsonCall;
						if(result.general.sc.equals("200")){
							//成功
							if(result.general.hasNext.equals("1")){
								hasNext=true;
							}else{
								hasNext=false;
							}
							Message message=handler.obtainMessage(0);
							message.obj=result.bids;
							handler.sendMessage(message);
						}else{
							Message message=handler.obtainMessage(-1);
							message.obj=result.general;
							handler.sendMessage(message);
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						getErrMsg(error);	
					}
				},bidinfo,params);
				return req;
			}
		}, null);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	void initHandler() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Status "1" is dropped without a toast; every other status shows its message.
				case -1:
					isPulling=false;
					mPullRefreshListView.onRefreshComplete();
					loadingWindow.dismiss();
					General g=(General) msg.obj;
					if(!g.sc.equals("1")){
						MsgUtil.showToast(mainActivity,g.mes);
					}
					break;
				case 0:
					// Rows are always appended; a refresh depends on getAll having cleared the
					// list first.
					bids.addAll((ArrayList<Bid.BidBean>)msg.obj);
					bidAdapter.notifyDataSetChanged();
					mPullRefreshListView.postInvalidate();
					// An empty list after the append shows the no-data text.
					if(bids.size()<=0){
						nodata_TV.setVisibility(View.VISIBLE);
					}else{
						nodata_TV.setVisibility(View.GONE);
					}
					isPulling=false;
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
		MobclickAgent.onPageStart("InvestAll");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InvestAll");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		super.onDestroy();
		try {
			// An exception from unregistering a receiver that is not registered is swallowed.
			mainActivity.unregisterReceiver(investAllReceiver);
		} catch (Exception e) {
		}
	}
	
	BroadcastReceiver investAllReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast with "invsertsuc" true restarts the list from the first page.
			if(intent.getAction().equals("investAll")){
				investSuc=intent.getBooleanExtra("invsertsuc", false);
				// A false or missing extra leaves the list and page unchanged.
				if(investSuc){
					loadingWindow.show();
					bean.restorePage();
					getAll(true);
				}
			}
		}
	};
}
