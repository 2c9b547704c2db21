/*
 * Lists the banks the server offers and returns the tapped one to the caller as a "bankItem" extra
 * with RESULT_OK. banks() clears the list, marks a load as pending and queues a POST. The Volley
 * listener forwards the reply to the handler as message 0 with the bank list, or -1 with the
 * server status. The handler appends the banks, ends the pull-to-refresh gesture and toggles the
 * empty-text view; a pull while a load is pending is refused. Loads start from onCreate, from a
 * pull, or from a resume with SXApplication.isResume set.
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
import com.lorretro.app.adapter.BankListAdapter;
import com.lorretro.app.bean.BankItem;
import com.lorretro.app.bean.BankItems;
import com.lorretro.app.bean.General;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BankNameListActivity extends BaseActivity {

	private ImageView left;
	private TextView center, right;
	private PullToRefreshListView mPullRefreshListView;
	private ArrayList<BankItem> list;
	private BankListAdapter adapter;
	private TextView nodata_TV;
	private LoadingWindow loadingWindow;
	private LinearLayout status_bar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview);
		status_bar= (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left=(ImageView) findViewById(R.id.left);
		right=(TextView) findViewById(R.id.right);
		center=(TextView) findViewById(R.id.center);
		center.setText("选择银行卡");
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingWindow=new LoadingWindow(BankNameListActivity.this, left);
		nodata_TV= (TextView) findViewById(R.id.nodata_TV);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.all_LV);
		list=new ArrayList<BankItem>();
		adapter=new BankListAdapter(BankNameListActivity.this,list);
		mPullRefreshListView.setAdapter(adapter);
		// Only pulling down from the top is enabled, and that always means a full reload.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// isPulling is set in banks() and cleared by the handler. A second pull while a
				// reply is outstanding therefore only ends the gesture and shows a wait toast.
				if (!isPulling) {
					loadingWindow.show();
					banks(true);
				} else {
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(BankNameListActivity.this, "正在加载,请稍后");
				}
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BankItem bean=list.get(position);
				Intent i=new Intent();	
				i.putExtra("bankItem", bean);
				setResult(RESULT_OK, i);
				finish();
			}
		});
		banks(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					// Appends to a list that banks(true) has already cleared, so each load shows
					// only the latest reply.
					list.addAll((ArrayList<BankItem>) msg.obj);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.postInvalidate();
					isPulling = false;
					mPullRefreshListView.onRefreshComplete();
					loadingWindow.dismiss();
					// nodata_TV is shown only when the reply held no banks, and hidden again once
					// a later load returns some.
					if (list.size()<=0) {
						nodata_TV.setVisibility(View.VISIBLE);
					}else {
						nodata_TV.setVisibility(View.GONE);
					}
					break;
				case -1:
					// Clears the pending flag and ends the pull before reporting, so a new pull is
					// accepted afterwards.
					isPulling = false;
					mPullRefreshListView.onRefreshComplete();
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					if (g.sc.equals("1")) {// 过期后需要登陆
						Intent i = new Intent(BankNameListActivity.this,LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
						MsgUtil.showToast(BankNameListActivity.this, g.mes);
					}
					break;
				}
			};
		};
	}
	
	/**
	 * Sends no parameters and needs no login. The request goes straight onto the shared queue with
	 * the default retry policy; isPulling stays set until the handler gets its reply.
	 */
	private void banks(boolean isReflush){
		// With isReflush true, the list is emptied before the request so the reply replaces it.
		// Every call site here passes true.
		if (isReflush) {
			list.clear();
			adapter.notifyDataSetChanged();
			mPullRefreshListView.postInvalidate();
		}
		// Set before queueing, so a pull during the request is refused and the first focus gain
		// shows the loading window.
		isPulling = true;
		BankItems bi=new BankItems();
		GsonRequest gsonRequest = new GsonRequest(Request.Method.POST,
				ConstantValue.APP_URI+"/account/banks.action",
				new Response.Listener<GsonCall>() {
					@Override
					public void onResponse(GsonCall gsonCall) {
						if (null == handler) {
							return;
						}
						BankItems bi = (BankItems) gsonCall;
						// Status "200" sends the bank list in message 0; any other code passes
						// general to the -1 branch.
						if(bi.general.sc.equals("200")){
							Message message = handler.obtainMessage(0);
							message.obj = bi.list;
							handler.sendMessage(message);
						}else {
							Message message = handler.obtainMessage(-1);
							message.obj = bi.general;
							handler.sendMessage(message);
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						getErrMsg(error);
					}
				}, bi, null);
		gsonRequest.setRetryPolicy(GsonRequest
				.getDefaultRetryPolicy());
		SXApplication.getInstance().addToRequestQueue(gsonRequest);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Shows the loading window on the first focus gain, but only if the initial load is still
		// pending.
		if (hasFocus&&isFirst&&isPulling) {
			isFirst=false;
			loadingWindow.show();
		}
	}
	
	boolean isFirst=true;
	private boolean hasNext=true;//是否有更多
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("BankNameListActivity");
		MobclickAgent.onResume(this);
		// A set SXApplication.isResume triggers one reload and is then cleared, so later resumes
		// do not repeat it.
		if (SXApplication.isResume) {
			loadingWindow.show();
			SXApplication.isResume=false;
			banks(true);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("BankNameListActivity");
		MobclickAgent.onPause(this);
	}
	
}
