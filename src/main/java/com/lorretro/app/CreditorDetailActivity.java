/*
 * Shows a pull-to-refresh list of repayment entries for one creditor record, chosen by the
 * intent's id and type. onCreate binds an adapter to the shared `list` and calls creditor(false).
 * creditor sends a POST through business(...) with a JSON string built by getparamMsg. The Volley
 * reply posts message 0 (the entries) or -1 (the status object) to the handler from initHandler,
 * which fills the list, shows or hides the empty-view text and resets isPulling and the loading
 * window. Tapping the row whose tip_TV is "标题" opens DetailActivity for the bid id taken from the
 * last reply.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretro.app.adapter.CreditorDetailAdapter;
import com.lorretro.app.bean.BalancePayment.BalancePaymentBean;
import com.lorretro.app.bean.CreditorDetail;
import com.lorretro.app.bean.General;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.Test;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 债权回购明细详情
 */
public class CreditorDetailActivity extends BaseActivity{
	
	private ImageView left;
	private TextView center;
	private TextView right;
	private PullToRefreshListView mPullRefreshListView;
	private CreditorDetailAdapter adapter;
	private ArrayList<BalancePaymentBean> list;
	private TextView nodata_TV;
	
	private String id;
	private String type;
	private String title;
	/**
	 * Set from the reply just before its entries are posted to the handler, so any row already in
	 * the list has its matching bid here.
	 */
	private String bid;//借款标Id
	/**
	 * Lets onWindowFocusChanged show the loading window only on the first focus gain, and only
	 * while a load is still running.
	 */
	boolean isFirst = true;//是否第一次
	
	private LinearLayout status_bar;
	
	private LoadingWindow loadingWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview);
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		// Titles longer than 12 characters are cut to their first 12, so a 15-character title
		// shows characters 0 to 11.
		center.setText(title.length()>12?title.substring(0,12):title);
		loadingWindow = new LoadingWindow(this, left);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.all_LV);
		nodata_TV = (TextView) findViewById(R.id.nodata_TV);
		list = new ArrayList<BalancePaymentBean>();
		adapter = new CreditorDetailAdapter(CreditorDetailActivity.this, list);
		mPullRefreshListView.setAdapter(adapter);
		// Only a pull down from the top triggers a refresh; there is no pull-up to load more.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				if(!isPulling){
					// No load is running, so the loading window is shown and the list is cleared
					// and fetched again.
					loadingWindow.show();
					creditor(true);
				}else{
					// A load is already in flight, so the pull header is closed at once and a
					// toast is shown instead of sending a second request.
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(CreditorDetailActivity.this, "正在加载,请稍后");
				}
			}
		});
		
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BalancePaymentBean bean = list.get(position);
				// Only the row labelled 标题 reacts to taps; it opens the bid detail page with type
				// "0" and the bid from the last reply.
				if(bean.tip_TV.equals("标题")){
					Test.showLog("====bid==============" + bid);
					Intent i = new Intent(CreditorDetailActivity.this, DetailActivity.class);
					i.putExtra("type", "0");
					i.putExtra("id", bid);
					startActivityWithAnim(i);
				}
			}
		});
		// The first load does not clear first, because the list is still empty at this point.
		creditor(false);
	}
	
	/**
	 * 债权回购明细详情
	 * @param isReflush
	 */
	private void creditor(boolean isReflush){
		// The handler appends to the list, so without this clear a refresh would show every entry
		// twice.
		if (isReflush) {
			list.clear();
			adapter.notifyDataSetChanged();
			mPullRefreshListView.postInvalidate();
		}
		// No request is sent when logged out. isPulling, the pull header and the loading window are
		// reset so a later pull can start again.
		if (!Login.isLogin(this)) {
			isPulling = false;
			mPullRefreshListView.onRefreshComplete();
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			
			business(true, new ApiRequest() {
				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					// CreditorDetail serves both as the type the reply is parsed into and as the
					// carrier of the record type.
					CreditorDetail creditorDetail = new CreditorDetail();
					creditorDetail.setType(type);
					GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI+"/account/creditor.action",
							new Response.Listener<GsonCall>() {
								@Override
								public void onResponse(GsonCall gsonCall) {
									// If the handler is null, the parsed reply is dropped and no
									// message is posted.
									if (handler != null) {
										CreditorDetail result = (CreditorDetail) gsonCall;
										// Only sc "200" counts as success; any other code,
										// including "1" for a logged-out user, goes to message -1
										// with the General object.
										if (result.general.sc.equals("200")) {
											bid = result.bid;
											Message message = handler.obtainMessage(0);
											message.obj = result.balancePayments;
											handler.sendMessage(message);
										} else {
											Message message = handler.obtainMessage(-1);
											message.obj = result.general;
											handler.sendMessage(message);
										}
									}
								}
							},
							//出错
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Network failures go to getErrMsg rather than to the handler.
									getErrMsg(error);
								}
							}, creditorDetail, params);
					return req;
				}
			}, getparamMsg(type,id,Login.getLoginUser(this).getUserId(), Login.getLoginUser(this).getToken()));
		}
	}
	
	/**
	 * 组装接口所需的数据
	 * @param type
	 * @param id
	 * @param userId
	 * @param token
	 * @return
	 */
	private String getparamMsg(String type,String id,String userId,String token){
		// String.valueOf turns a null argument into the text "null". If building the JSON throws,
		// the empty string is returned instead.
		String str = "";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("type", String.valueOf(type));
			jsonObject.put("id", String.valueOf(id));
			jsonObject.put("userId", String.valueOf(userId));
			jsonObject.put("token", String.valueOf(token));
			str = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isFirst && isPulling) {
			isFirst = false;
			loadingWindow.show();
		}
	}
	
	@Override
	void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					// Entries are appended, so the clear in creditor(true) is what keeps a reload
					// from duplicating them.
					list.addAll((ArrayList<BalancePaymentBean>) msg.obj);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.postInvalidate();
					isPulling = false;
					mPullRefreshListView.onRefreshComplete();
					loadingWindow.dismiss();
					// An empty reply leaves the list empty and shows the no-data text.
					if(list.size()>0){
						nodata_TV.setVisibility(View.GONE);
					}else{
						nodata_TV.setVisibility(View.VISIBLE);
					}
					break;
				case -1:
					isPulling = false;
					mPullRefreshListView.onRefreshComplete();
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// Code "1" sends the user to the login screen; any other failure code shows
					// the server's message as a toast.
					if (g.sc.equals("1")) {//表示未登录
						Intent i = new Intent(CreditorDetailActivity.this,LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
						MsgUtil.showToast(CreditorDetailActivity.this, g.mes);
					}
					break;
				}
			};
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The JPush and Umeng calls here pair with the matching calls in onPause.
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart(CreditorDetailActivity.class.getSimpleName()); 
		MobclickAgent.onResume(this);
		// The flag is app-wide and is cleared here, so one return from another screen triggers
		// exactly one reload.
		if (SXApplication.isResume) {
			loadingWindow.show();
			SXApplication.isResume = false;
			creditor(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd(CreditorDetailActivity.class.getSimpleName()); 
		MobclickAgent.onPause(this);
	}
}
