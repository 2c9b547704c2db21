/*
 * Shows a paged, pull-to-refresh list of bids fetched by POST from the bid-list action with a
 * fixed type of "3", and opens a detail screen for a tapped item. The layout is inflated and wired
 * once in onCreate and then handed back unchanged by each onCreateView. Pull gestures and the
 * visibility hint set the page on the shared PageBean and call getAll, which builds the request.
 * The Volley listener reads the reply, updates hasNext and posts it to the Handler, which fills
 * the list on the UI thread and clears the loading state.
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
import com.lorretro.app.DetailTransActivity;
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
import com.lorretro.app.widget.LoadingWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class InvestTransfer extends BaseFragment{
	private PageBean bean;
	private ArrayList<Bid.BidBean> bids;
	private View investTransfer;
	private TextView nodata_TV;
	private LoadingWindow  loadingWindow;
	private BidAdapter bidAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ViewTreeObserver observer =null;	
	/**
	 * Lets the pre-draw hook show the loading window at most once.
	 */
	boolean isFirst=true;
	/**
	 * Set from each successful reply, and only read by pull-up to decide whether another page is
	 * requested.
	 */
	private boolean hasNext=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater= getActivity().getLayoutInflater();
		// Inflated only once, with attachToRoot false, so info_VP only supplies layout parameters
		// and the same view can be handed back by each onCreateView.
		investTransfer=inflater.inflate(R.layout.common_divider_listview, (ViewGroup) getActivity().findViewById(R.id.info_VP), false);
		initView(investTransfer);
		initHandler();
	}

	@SuppressWarnings("deprecation")
	private void initView(final View v) {
		loadingWindow=new LoadingWindow(mainActivity, v);
		nodata_TV=(TextView) v.findViewById(R.id.nodata_TV);
		observer=v.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				if(isFirst&&isPulling){
					isFirst=false;
					loadingWindow.show();
				}
				// The listener removes itself on the first pre-draw, so the window appears only if
				// a load is already running at the first draw.
				v.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.all_LV);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!isPulling){
					loadingWindow.show();
					// Going back to the first page and passing true makes getAll empty the list,
					// so the reply replaces the rows instead of adding to them.
					bean.restorePage();
					getAll(true);
				}else{
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(mainActivity, "正在加载,请稍后");
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up during a load is refused first; only after that does hasNext decide
				// between fetching the next page and telling the user it is the last one.
				if(isPulling){
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(mainActivity, "正在加载,请稍后");
				}else if(hasNext){
					loadingWindow.show();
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is used directly as an index into bids, and the item's id
				// travels as the "zqApplyId" extra.
				Bid.BidBean bean=bids.get(position);			
				Intent i =new Intent(mainActivity,DetailTransActivity.class);
				i.putExtra("zqApplyId", bean.id );
				startActivityWithAnim(i);
			}
		});
		bids=new ArrayList<Bid.BidBean>();
		bidAdapter = new BidAdapter(mainActivity, bids);
		mPullRefreshListView.setAdapter(bidAdapter);
		bean=new PageBean();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup p = (ViewGroup) investTransfer.getParent();  
		   // A View can have only one parent, so the reused view is detached from any earlier
		   // container before it is returned again.
		   if (p != null) {    
	            p.removeView(investTransfer);    
	       }    
		return investTransfer;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// bids stays null until onCreate runs initView, and the hint can arrive earlier, so this
		// check skips that call; after that, each time the page becomes visible it reloads from
		// the first page.
		if(getUserVisibleHint()&&bids!=null){
			bean.restorePage();
			getAll(true);
		}
	}
	private void getAll(boolean isreflush){
		if(isreflush){
			bids.clear();			
			bidAdapter.notifyDataSetChanged();
			mPullRefreshListView.postInvalidate();
		}
		business(false, new ApiRequest() {
			
			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				// Page and size are read from bean when the request is built, so they reflect the
				// latest restorePage or setNextPage call.
				params.put("type", "3");
				params.put("page", bean.page+"");
				params.put("size", bean.size+"");
				final BidInfo bidinfo=new BidInfo();
				GsonRequest req=new GsonRequest(Request.Method.POST,
						ConstantValue.APP_URI+"/financing/bidList.action",
						new Response.Listener<GsonCall>() {

							@Override
							public void onResponse(GsonCall gsonCall) {
								// The reply is posted through the handler, so it is rebuilt here
								// if it is missing.
								if(handler==null){
									initHandler();
								}
								BidInfo result=(BidInfo) gsonCall;
								if(result.general.sc.equals("200")){			
									// Any value other than "1", for example "0", turns off further
									// pull-up loading.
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
				} , new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								getErrMsg(error);		
							}
				}, bidinfo,params);
				return req;
			}
		}, null);
		
	
	}

	@SuppressWarnings("unchecked")
	@Override
	void initHandler() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
						bids.addAll((ArrayList<Bid.BidBean>)msg.obj);
						bidAdapter.notifyDataSetChanged();
						mPullRefreshListView.postInvalidate();
						// Checked after appending, so a refresh that returns no items shows the
						// no-data text, while an empty later page leaves the earlier rows visible.
						if(bids.size()<=0){
							nodata_TV.setVisibility(View.VISIBLE);
						}else{
							nodata_TV.setVisibility(View.GONE);
						}
						isPulling=false;
						mPullRefreshListView.onRefreshComplete();
						loadingWindow.dismiss();
					break;
				case -1:
						isPulling=false;
						mPullRefreshListView.onRefreshComplete();
						loadingWindow.dismiss();
					General g=(General) msg.obj;
					// A status of "1" ends the load without a message, and any other error status
					// shows the server's mes text.
					if(!g.sc.equals("1")){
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
		super.onResume();
		// Each onPageStart here is paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("InvestTransfer"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InvestTransfer");
	}
}
