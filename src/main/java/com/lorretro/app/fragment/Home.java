/*
 * Shows a home page with a pull-to-refresh scroll view holding a rotating banner gallery and a
 * list of bids. Loading is chained: getad posts for banners, the Handler's case 0 fills the
 * gallery and then calls getbid, and case 1 fills the list. Only case 1, or a failure in case -1,
 * ends the refresh and hides the loading window. Network callbacks never touch views; they post
 * messages with what 0, 1 or -1 to the Handler. A non-"200" server status opens login for status
 * "1" and shows a toast otherwise.
 */
package com.lorretro.app.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.DetailActivity;
import com.lorretro.app.DetailTransActivity;
import com.lorretro.app.HtmlActivity;
import com.lorretro.app.LoginActivity;
import com.lorretro.app.R;
import com.lorretro.app.adapter.BidAdapter;
import com.lorretro.app.bean.Advert;
import com.lorretro.app.bean.Bid;
import com.lorretro.app.bean.General;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.ScreenDetail;
import com.lorretro.app.util.Test;
import com.lorretro.app.widget.ElasticScrollView;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.PagerGalleryView;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**首页
 */
@SuppressLint("NewApi")
public class Home extends BaseFragment {
	private LoadingWindow loadingWindow;
	private ElasticScrollView mreflushSV;
	private PagerGalleryView ad_GV;
	private LinearLayout oval_LL;
	private ListView bid_LV;
	private BidAdapter bidAdapter;
	private TextView nodata_TV;
	/**
	 * Passed to the gallery's start call together with the banner URL list.
	 */
	private int[] imageId = {R.drawable.a};
	/**
	 * urlImageList and url are parallel arrays in the order of the banner response, rebuilt on
	 * every banner success; a banner click reads url at the clicked index.
	 */
	private String[] urlImageList;
	private String[] url;
	private ViewTreeObserver observer = null;
	/**
	 * Lets the pre-draw listener show the loading window once, and only when isPulling is already
	 * set.
	 */
	boolean isFirst = true;
	/**
	 * Holds the "invsertsuc" extra of the last "home" broadcast.
	 */
	private  boolean investSuc=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.common_reflush, null);
		View content_view=inflater.inflate(R.layout.fragment_home_content, null);
		loadingWindow=new LoadingWindow(mainActivity, v);
		mreflushSV=(ElasticScrollView) v.findViewById(R.id.mreflushSV);
		// The content layout lives inside the scroll view, so initView searches mreflushSV to find
		// the banner, indicator and list views.
		mreflushSV.addChild(content_view);
		mreflushSV.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// While a load is running, a second pull is closed at once instead of starting a
				// parallel chain.
				if(!isPulling){
					loadingWindow.show();
					// A refresh starts from the banners, and their success reloads the bids as
					// well.
					getad();
				}else{
					mreflushSV.onRefreshComplete();
				}
			}
		});
		observer=v.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// 第一次加载数据,显示进度条
				if(isFirst&&isPulling){
					isFirst=false;
					loadingWindow.show();
				}
				// The listener removes itself on the first pre-draw, so it runs once; returning
				// true lets that draw continue.
				v.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		// initHandler must run before initData starts getad, or the first response finds a null
		// handler and is dropped.
		initView(mreflushSV);
		initHandler();
		initData();
		// Registered once, until onDestroy: DetailActivity sends "home" while this page is paused.
		IntentFilter filter=new IntentFilter();
		filter.addAction("home");
		mainActivity.registerReceiver(homeReceiver, filter);
		return v;
	}

	/**
	 * Returns false when there is no active network, as well as when the active one is not
	 * connected.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		return ((info != null) && info.isConnected());
	}

	private void initView(View v) {
		ad_GV = (PagerGalleryView) v.findViewById(R.id.ad_GV);
		oval_LL = (LinearLayout) v.findViewById(R.id.oval_LL);
		bid_LV=(ListView) v.findViewById(R.id.bid_LV);
		nodata_TV=(TextView) v.findViewById(R.id.nodata_TV);
	}


	private void initData() {
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) ad_GV.getLayoutParams(); 
		// Banner height is 0.3888... of the screen width, so a 720-pixel-wide screen gets a banner
		// about 280 pixels tall.
		linearParams.height=(int)(ScreenDetail.getScreenDetail(mainActivity).widthPixels*0.3888888888888889);
		linearParams.width=ScreenDetail.getScreenDetail(mainActivity).widthPixels;
		getad();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(ad_GV!=null){
			// Stops the gallery's timer once its view is gone.
			ad_GV.stopTimer();
		}
	}

	private void getad(){
		business(false,new ApiRequest() {
			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				Advert ad=new Advert();
				// The Advert instance passed below tells GsonRequest which type to parse the reply
				// into.
				GsonRequest req=new GsonRequest(Request.Method.POST, 
						ConstantValue.APP_URI+"/home/banner.action", 
						new Response.Listener<GsonCall>() {

					@Override
					public void onResponse(GsonCall gsonCall) {
						// Without a handler the reply is dropped and no message is posted.
						if(handler!=null){
						Advert result=(Advert)gsonCall;
						// Only status "200" counts as success; any other status, including "1",
						// goes to case -1 with the General block.
						if(result.general.sc.equals("200")){
							//成功
							Message message=handler.obtainMessage(0);
							message.obj=result.adverts;
							handler.sendMessage(message);
						}else{
							Message message=handler.obtainMessage(-1);
							message.obj=result.general;
							handler.sendMessage(message);
						}
					}
				}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport failures go to getErrMsg and post nothing to the handler.
						getErrMsg(error);	
					}
				},ad,params);
				return req;
			}
		}, null);
	}
	
	private void getbid(){
		business(false,new ApiRequest() {
			@Override
			public GsonRequest Sendrequest(HashMap<String, String> params) {
				Bid bid=new Bid();
				GsonRequest req=new GsonRequest(Request.Method.POST, 
						ConstantValue.APP_URI+"/home/bid.action", 
						new Response.Listener<GsonCall>() {

					@Override
					public void onResponse(GsonCall gsonCall) {
						if(handler!=null){
							Bid result=(Bid)gsonCall;
							if(result.general.sc.equals("200")){
								//成功
								Message message=handler.obtainMessage(1);
								message.obj=result.bids;
								handler.sendMessage(message);
							}else{
								Message message=handler.obtainMessage(-1);
								message.obj=result.general;
								handler.sendMessage(message);
							}
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						getErrMsg(error);	
					}
				},bid,params);
				return req;
			}
		}, null);
	}
	@Override
	@SuppressWarnings("unchecked")
	void initHandler() {
		handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Both branches end the refresh and hide the loading window before reporting.
				case -1:
					isPulling=false;
					mreflushSV.onRefreshComplete();
					loadingWindow.dismiss();
					General g=(General) msg.obj;
					// Status "1" opens LoginActivity with type "0" instead of showing a toast.
					if(g.sc.equals("1")){
						Intent i=new Intent(mainActivity, LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					}else{
						MsgUtil.showToast(mainActivity,g.mes);
					}
					break;
				case 0:
					Test.showLog("===============shuaxinl a============");
					final ArrayList<Advert.AdvertBean> adbeans=(ArrayList<Advert.AdvertBean>)msg.obj;
					urlImageList=new String[adbeans.size()];
					url=new String[adbeans.size()];
					for(int i=0;i<adbeans.size();i++){
						Advert.AdvertBean adbean=adbeans.get(i);
						urlImageList[i]=adbean.picturePath;
						url[i]=adbean.url;
					}
					// With no banners the gallery is not started, but the bid list is still loaded
					// below.
					if(urlImageList.length>0){
						ad_GV.start(mainActivity, urlImageList,imageId, 3000, oval_LL, R.drawable.page_indicator_focused, R.drawable.page_indicator_unfocused);
						ad_GV.setMyOnItemClickListener(new PagerGalleryView.MyOnItemClickListener(){
									@Override
									public void onItemClick(int curIndex) {
										Intent intent_html=new Intent(mainActivity, HtmlActivity.class);
										// url and adbeans share the response order, so curIndex
										// selects the same banner's link and title.
										intent_html.putExtra("url",url[curIndex]);
										intent_html.putExtra("text", adbeans.get(curIndex).title);
										mainActivity.startActivityWithAnim(intent_html);
									}
								});
					}
					// The bid request starts only after banners succeed, which keeps the loading
					// window up until the list arrives.
					getbid();
					break;
				case 1:
					final ArrayList<Bid.BidBean> bids=(ArrayList<Bid.BidBean>) msg.obj;
					// Each response builds a new adapter over the new list, replacing the previous
					// rows.
					bidAdapter=new BidAdapter(mainActivity, bids);
					bid_LV.setAdapter(bidAdapter);
					bid_LV.setDivider(null);
					if(bids.size()<=0){
						nodata_TV.setVisibility(View.VISIBLE);
					}else{
						nodata_TV.setVisibility(View.GONE);
					}
					bid_LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
			 				Bid.BidBean bean=bids.get(position);
							// Type "1" opens DetailTransActivity with zqApplyId; every other type
							// opens DetailActivity with type, id and "from" set to "home".
							if(bean.type.equals("1")){
								Intent i=new Intent(mainActivity, DetailTransActivity.class);
								i.putExtra("zqApplyId", bean.id);
								startActivityWithAnim(i);
							}else{
								Intent i=new Intent(mainActivity, DetailActivity.class);
								i.putExtra("type", bean.type);
								i.putExtra("id", bean.id);
								i.putExtra("from", "home");
								startActivityWithAnim(i);
							}
						}
					});
					// Success ends the refresh here, after the bids are shown.
					isPulling=false;
					mreflushSV.onRefreshComplete();
					loadingWindow.dismiss();
					break;
				}
			};
		};
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Home");
		// Clears the shared SXApplication.isResume flag when it is set.
		if(SXApplication.isResume){
			SXApplication.isResume=false;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Home");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws when the receiver is not registered; that exception is
			// swallowed.
			mainActivity.unregisterReceiver(homeReceiver);
		} catch (Exception e) {
		}
	}
	
	/**
	 * A "home" broadcast with "invsertsuc" true reloads only the bid list, not the banners. A false
	 * or missing extra does nothing.
	 */
	BroadcastReceiver homeReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver was registered only for "home", so this check just guards the action.
			if(intent.getAction().equals("home")){
				investSuc=intent.getBooleanExtra("invsertsuc", false);
				if(investSuc){
					loadingWindow.show();
					getbid();
				}
			}
		}
	};
}
