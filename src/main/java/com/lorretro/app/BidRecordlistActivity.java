/*
 * Shows a paged list of the logged-in user's bid records, with pull-to-refresh in both directions.
 * Pulling down, the first load in onCreate and a resume with the application's isResume flag set
 * each reset the page and call getBidRecord with a refresh, which clears the list. Pulling up
 * moves to the next page while the server's last answer said more pages exist. Each POST answer
 * becomes a handler message on the main thread, where records are appended, or the error is shown
 * and the page is stepped back; a missing login or a status of "1" opens the login screen.
 */
package com.lorretro.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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
import com.lorretro.app.adapter.BidRecordAdapter;
import com.lorretro.app.bean.BidRecord;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.PageBean;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BidRecordlistActivity extends BaseActivity {
	private ImageView	left;
	private TextView	right;
	private TextView	center;
	private LoadingWindow	loadingWindow;
	private TextView		nodata_TV;
	private LinearLayout	status_bar;
	private BidRecordAdapter	adapter;
	/**
	 * Backing store shared with the adapter; it is cleared on refresh and grows only in the
	 * handler, so the adapter must be notified after each change.
	 */
	private ArrayList<BidRecord.BidRecordBean> list;
	/**
	 * Holds the page number and size sent with each request; restorePage, setNextPage and
	 * setBeforPage move it.
	 */
	private PageBean	bean;
	/**
	 * Copied from the server's hasNext on each successful answer ("1" gives true) and gates
	 * pull-up paging; it starts true, so the first pull-up is allowed.
	 */
	private boolean		hasNext	= true;
	public String			back_type;
	boolean					isFirst	= true;
	private PullToRefreshListView						mPullRefreshListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bidrecordlist);
		status_bar = (LinearLayout) findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);
		left = (ImageView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		center = (TextView) findViewById(R.id.center);
		center.setText("已投标记录");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With back_type "0", MainActivity is started on tab "2" before this screen goes
				// back, the same route as onKeyDown.
				if(back_type != null && back_type.equals("0")){
					Intent i = new Intent(BidRecordlistActivity.this,MainActivity.class);
					i.putExtra("tab_type", "2");
					startActivityWithAnim(i);
				}
				onBackPressed();
			}
		});
		loadingWindow = new LoadingWindow(this, left);
		nodata_TV = (TextView) findViewById(R.id.nodata_TV);
		bean = new PageBean();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.all_LV);
		list = new ArrayList<BidRecord.BidRecordBean>();
		adapter = new BidRecordAdapter(this, list);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// isPulling is inherited; while it is set, a pull-down only ends the refresh
				// animation and shows a toast, so no second request starts.
				if(!isPulling){
					loadingWindow.show();
					bean.restorePage();
					getBidRecord(true);
				}else{
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(BidRecordlistActivity.this, "正在加载,请稍后");
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: if the last answer carried hasNext "0", this branch is skipped and the
				// page number stays where it was.
				if (hasNext) {
					loadingWindow.show();
					bean.setNextPage();
					getBidRecord(false);
				} else {
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(BidRecordlistActivity.this, "已经是最后一页了");
				}
			}

		});

		// back_type is read after this load starts; that is enough because it is only checked when
		// the user leaves the screen.
		getBidRecord(true);
		back_type = getIntent().getStringExtra("back_type");
	}
	private void getBidRecord(final boolean isReflush ) {
		// The handler appends rather than replaces, so a refresh must empty the list first or
		// reloading page one would duplicate rows.
		if (isReflush) {
			list.clear();
			adapter.notifyDataSetChanged();
			mPullRefreshListView.postInvalidate();
		}
		// Without a login no request is sent and the handler gets no message, so the refresh and
		// loading indicators are closed here.
		if (!Login.isLogin(this)) {
			isPulling = false;
			mPullRefreshListView.onRefreshComplete();
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			// The parameter string is built now from the current page values, so bean must already
			// be moved before getBidRecord is called.
			business(true,new ApiRequest() {

				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					final BidRecord bidrecord = new BidRecord();
					GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI + "/account/experienceBidRecord.action", new Response.Listener<GsonCall>() {
						@Override
						public void onResponse(GsonCall gsonCall) {
							if (handler != null) {
								BidRecord result = (BidRecord) gsonCall;
								// Only status "200" counts as success; any other status goes to
								// message -1 with the general block, so the handler can read sc
								// and mes.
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
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							getErrMsg(error);
						}
					}, bidrecord, params);
					return req;
				}}, getparamMsg(
						bean.size+"",
						bean.page+"",
						Login.getLoginUser(this).getUserId(),
						Login.getLoginUser(this).getToken()
						));
		}
	}
	/**
	 * Builds the body by concatenating JSON text and reparsing it with JSONObject. Example: size
	 * "10" and page "2" give {"size":"10","page":"2",...}. A value containing a quote breaks the
	 * parse, and the empty string is returned.
	 */
	private String getparamMsg(String size,String page,String userId,String token) {
		String msg = "{\"size\":\""+size+"\",\"page\":\""+
				page+"\",\"userId\":\""+userId+"\",\"token\":\""+token+"\"}";
		String str = "";
		try {
			str = new JSONObject(msg).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Shows the loading window on the first focus gain only, and only if a load is still
		// running.
		if (hasFocus && isFirst && isPulling) {
			isFirst = false;
			loadingWindow.show();
		}
	}
	@Override
	void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						// msg.obj holds one page of records; appending it lets pages pile up,
						// while a refresh relies on getBidRecord having cleared the list.
						list.addAll((ArrayList<BidRecord.BidRecordBean>) msg.obj);
						adapter.notifyDataSetChanged();
						mPullRefreshListView.postInvalidate();
						isPulling = false;
						mPullRefreshListView.onRefreshComplete();
						loadingWindow.dismiss();
						// Checked after appending, so the empty-data text appears only when the
						// whole list is still empty.
						if (list.size() <= 0) {
							nodata_TV.setVisibility(View.VISIBLE);
						} else {
							nodata_TV.setVisibility(View.GONE);
						}
						break;
					case -1:// 错误返回消息
						isPulling = false;
						mPullRefreshListView.onRefreshComplete();
						loadingWindow.dismiss();
						// A failed pull-up steps the page back, so the next pull-up asks for it again.
						bean.setBeforPage();
						General g = (General) msg.obj;
						// Status "1" opens the login screen; any other failure shows the server's
						// message.
						if (g.sc.equals("1")) {
							Intent i = new Intent(BidRecordlistActivity.this, LoginActivity.class);
							i.putExtra("type", "0");
							startActivityWithAnim(i);
						} else {
							MsgUtil.showToast(BidRecordlistActivity.this, g.mes);
						}
						break;
				}
			}
		};
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// After MainActivity is started, super still handles the back key, so this screen
			// closes as well.
			if(back_type != null && back_type.equals("0")){
				Intent i = new Intent(BidRecordlistActivity.this,MainActivity.class);
				i.putExtra("tab_type", "2");
				startActivityWithAnim(i);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("BidRecordlistActivity");
		MobclickAgent.onResume(this);
		// The flag is cleared before reloading, so one setting of it causes exactly one reload,
		// from the first page.
		if (SXApplication.isResume) {
			loadingWindow.show();
			SXApplication.isResume = false;
			bean.restorePage();
			getBidRecord(true);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("BidRecordlistActivity");
		MobclickAgent.onPause(this);
	}
}
