/*
 * Shows a paged, pull-to-refresh list of the logged-in user's credit entries, fetched by POST from
 * the user credit-list action, and opens a detail screen that depends on type. The view is
 * inflated and wired once in onCreate and reused by onCreateView. Refresh, paging and the
 * visibility hint go through creditList. When no user is logged in it opens the login screen
 * instead of sending a request. Otherwise it sends type, page size, page number, user id and token
 * as a JSON string, and the Handler on the UI thread fills the list or handles an error.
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
import com.lorretro.app.DetailloanActivity;
import com.lorretro.app.LoginActivity;
import com.lorretro.app.R;
import com.lorretro.app.adapter.CreditListinAdapter;
import com.lorretro.app.bean.CreditList;
import com.lorretro.app.bean.General;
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

public class LoanList extends BaseFragment{
	/**
	 * Must be set through setType before an item is tapped, because the click handler calls
	 * type.equals.
	 */
	private String type;
	private PageBean bean;
	private ArrayList<CreditList.CreditListBean> list;
	private CreditListinAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private View view;
	private TextView nodata_TV;
	private LoadingWindow loadingWindow;
	private boolean hasNext = true;
	private ViewTreeObserver observer =null;	
	private boolean isFirst=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater= getActivity().getLayoutInflater();
		// Inflated only once, with attachToRoot false, so the same view can be returned from each
		// onCreateView.
		view=inflater.inflate(R.layout.common_divider_listview, (ViewGroup) getActivity().findViewById(R.id.info_VP), false);
		initView(view);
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
				// Removed after the first pre-draw, so the loading window is shown here only if a
				// load is already running at that moment.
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
					bean.restorePage();
					creditList(true);
				}else{
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(mainActivity, "正在加载,请稍后");
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only hasNext controls the pull-up, so the next page is requested whenever the
				// last reply reported more pages.
				if(hasNext){
					loadingWindow.show();
					bean.setNextPage();
					creditList(false);		
				}else{
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(mainActivity, "已经是最后一页了");
				}
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Type "0" opens DetailloanActivity with the entry's bid, while any other type
				// opens DetailActivity with type "0", the bid as id and a "from" marker.
				if(type.equals("0")){
					CreditList.CreditListBean bean=list.get(position);			
					Intent i =new Intent(mainActivity,DetailloanActivity.class);
					i.putExtra("bid", bean.bid);
					startActivityWithAnim(i);
				}else{
					CreditList.CreditListBean bean=list.get(position);
					Intent i =new Intent(mainActivity,DetailActivity.class);
					i.putExtra("type", "0");
					i.putExtra("id", bean.bid);
					i.putExtra("from", "LoadList");
					startActivityWithAnim(i);
				}
			}
		});
		bean=new PageBean();
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.all_LV);
		list=new ArrayList<CreditList.CreditListBean>();
		adapter=new CreditListinAdapter(mainActivity, list);
		mPullRefreshListView.setAdapter(adapter);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		   ViewGroup p = (ViewGroup) view.getParent();  
		   if (p != null) {    
	            p.removeView(view);    
	       }    
		return view;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// loadingWindow is still null until onCreate has run, so a visibility hint that arrives
		// first does not start a load.
		if(getUserVisibleHint()&&loadingWindow!=null){
			loadingWindow.show();
			bean.restorePage();
			creditList(true);
		}
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	private void creditList(boolean isreflush){
		if(isreflush){
			// The list is cleared before the login check, so a logged-out refresh leaves the list
			// empty while the login screen opens.
			list.clear();
			adapter.notifyDataSetChanged();
			mPullRefreshListView.postInvalidate();
		}		
		if(!Login.isLogin(mainActivity)){
			// Without a login no reply arrives, so the refresh animation and the loading window
			// are ended here.
			isPulling=false;
			mPullRefreshListView.onRefreshComplete();
			Intent i=new Intent(mainActivity, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		}else{
			business(true, new ApiRequest() {
				
				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					final CreditList creditor=new CreditList();
					GsonRequest req=new GsonRequest(Request.Method.POST,
							ConstantValue.APP_URI+"/user/creditList.action",
							new Response.Listener<GsonCall>() {

								@Override
								public void onResponse(GsonCall gsonCall) {
									if(handler==null){
										initHandler();
									}
									CreditList result=(CreditList) gsonCall;
									if(result.general.sc.equals("200")){			
										if(result.general.hasNext.equals("1")){
											hasNext=true;
										}else{
											hasNext=false;
										}
										Message message=handler.obtainMessage(0);
										message.obj=result.list;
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
					},creditor,params);
					return req;
				}
			}, getparamMsg(type+"",bean.size+"",bean.page+"",Login.getLoginUser(mainActivity).getUserId(),Login.getLoginUser(mainActivity).getToken()));		
		}
	}	

	/**
	 * Puts all five values into one JSON object and returns its text, or returns an empty string
	 * if building the object throws JSONException.
	 */
	private String getparamMsg(String type, String size, String page,String userId,String token) {
		String str="";
		try {
			// values are escaped by JSONObject instead of being concatenated into the text
			JSONObject msg=new JSONObject();
			msg.put("type", String.valueOf(type));
			msg.put("size", String.valueOf(size));
			msg.put("page", String.valueOf(page));
			msg.put("userId", String.valueOf(userId));
			msg.put("token", String.valueOf(token));
			str=msg.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	@SuppressWarnings("unchecked")
	@Override
	void initHandler() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// New rows are appended, so after a refresh, which cleared the list earlier,
					// they replace the old rows, and after a pull-up they extend them.
					list.addAll((ArrayList<CreditList.CreditListBean>)msg.obj);	
						adapter.notifyDataSetChanged();
						mPullRefreshListView.postInvalidate();
						isPulling=false;
						mPullRefreshListView.onRefreshComplete();
						loadingWindow.dismiss();
						if(list.size()<=0){
							nodata_TV.setVisibility(View.VISIBLE);
						}else{
							nodata_TV.setVisibility(View.GONE);
						}
					break;
				case -1:
						isPulling=false;
						mPullRefreshListView.onRefreshComplete();
						loadingWindow.dismiss();
					General g=(General) msg.obj;				
					// Status "1" sends the user to the login screen with type "0", while any other
					// error status shows the server's mes text.
					if(g.sc.equals("1")){
						Intent i=new Intent(mainActivity, LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					}else{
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
		// Tracked as "CreditorList", and closed by the matching onPageEnd in onPause.
		MobclickAgent.onPageStart("CreditorList"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CreditorList");
	}	
}
