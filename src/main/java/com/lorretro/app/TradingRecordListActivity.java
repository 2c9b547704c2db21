/*
 * Lists fund records page by page in a pull-to-refresh list and opens TradingRecordDetailActivity
 * with the tapped record's id and type. A PageBean holds page and size: pull-down calls
 * restorePage and reloads with isReflush true, which first empties the list, while pull-up calls
 * setNextPage and appends. gettradingRecord posts size, page, user id and token; the listener
 * updates hasNext and sends the records (what 0) or the general block (what -1) to the Handler.
 * The Handler either appends to the list that backs the adapter or reports the error and steps the
 * page back.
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
import com.lorretro.app.adapter.TradingRecordAdapter;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.PageBean;
import com.lorretro.app.bean.TradingRecord;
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

/**
 * 资金明细列表
 */
public class TradingRecordListActivity extends BaseActivity {
	private LoadingWindow loadingWindow;

	private LinearLayout status_bar;
	private ImageView left;
	private TextView right;
	private TextView center;

	private TextView nodata_TV;

	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The same list instance is given to the adapter, so clear and addAll on it show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<TradingRecord.RecordBean> list;
	private TradingRecordAdapter adapter;
	private PageBean bean;
	/**
	 * Starts true so the first pull-up is allowed before any reply; each successful reply sets it
	 * from general.hasNext.
	 */
	private boolean hasNext = true;

	boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview);
		status_bar = (LinearLayout) this.findViewById(R.id.status_bar);
		if (iskitkat) {
			status_bar.setVisibility(View.VISIBLE);
		}
		SXApplication.getInstance().addActivity(this);

		left = (ImageView) this.findViewById(R.id.left);
		right = (TextView) this.findViewById(R.id.right);
		center = (TextView) this.findViewById(R.id.center);

		center.setText("资金明细");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingWindow = new LoadingWindow(this, left);

		nodata_TV = (TextView) this.findViewById(R.id.nodata_TV);

		bean = new PageBean();

		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.all_LV);
		list = new ArrayList<TradingRecord.RecordBean>();

		adapter = new TradingRecordAdapter(this, list);
		mPullRefreshListView.setAdapter(adapter);

		// BOTH turns on pull-down (reload from first page) and pull-up (next page).
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down is refused while a load is in progress; onRefreshComplete
						// still closes the header so it does not stay open.
						if (!isPulling) {
							loadingWindow.show();// 刷新也是网络数据的加载
							bean.restorePage();
							gettradingRecord(true);
						} else {
							mPullRefreshListView.onRefreshComplete(); // 结束刷新的显示
							MsgUtil.showToast(TradingRecordListActivity.this,
									"正在加载,请稍后");
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up is decided by hasNext alone; on the last page the footer is
						// closed and a toast is shown.
						if (hasNext) {
							loadingWindow.show();// 刷新也是网络数据的加载
							// The page is advanced before the request, so a failed server reply
							// must step it back (see case -1).
							bean.setNextPage();
							// 设置底部更新
							gettradingRecord(false);
						} else {
							mPullRefreshListView.onRefreshComplete();
							MsgUtil.showToast(TradingRecordListActivity.this,
									"已经是最后一页了");
						}
					}
				});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped record supplies the id and type extras that
				// TradingRecordDetailActivity reads in onCreate.
				TradingRecord.RecordBean recordBean = list.get(position);
				Intent intent = new Intent(TradingRecordListActivity.this,
						TradingRecordDetailActivity.class);
				intent.putExtra("id", recordBean.id);// 传id
				intent.putExtra("type", recordBean.type);
				startActivityWithAnim(intent);
			}
		});
		// 数据请求过程
		gettradingRecord(true);

	}

	/**
	 * 资金明细列表
	 */
	private void gettradingRecord(final boolean isReflush) {
		// Clearing before the request, together with addAll in case 0, makes a refresh replace the
		// list rather than extend it.
		if (isReflush) {
			list.clear(); // 首先清空
			adapter.notifyDataSetChanged();
			mPullRefreshListView.postInvalidate();
		}
		// When not logged in, isPulling is cleared, the pull header closed and the login screen is
		// opened, so no request is sent.
		if (!Login.isLogin(this)) {
			isPulling = false;
			mPullRefreshListView.onRefreshComplete();
			Intent intent = new Intent(TradingRecordListActivity.this,
					LoginActivity.class);
			intent.putExtra("type", "0");
			startActivityWithAnim(intent);
			loadingWindow.dismiss();
		} else {
			business(true, new ApiRequest() {

				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					TradingRecord radingRecord = new TradingRecord();
					GsonRequest req = new GsonRequest(Request.Method.POST,
							ConstantValue.APP_URI
									+ "/user/capital/tradingRecord.action",
							new Response.Listener<GsonCall>() {

								@Override
								public void onResponse(GsonCall gsonCall) {
									if (handler != null) {
										TradingRecord result = (TradingRecord) gsonCall;
										if (result.general.sc.equals("200")) {
											// Example: hasNext "1" keeps pull-up enabled; "0" or
											// any other text makes the next pull-up show the
											// last-page toast.
											if (result.general.hasNext
													.equals("1")) {
												hasNext = true;
											} else {
												hasNext = false;
											}
											Message message = handler
													.obtainMessage(0);
											// Only the record list is sent for success; the paging
											// flag has already been stored in hasNext.
											message.obj = result.list;
											handler.sendMessage(message);
										} else {
											Message message = handler
													.obtainMessage(-1);
											message.obj = result.general;
											handler.sendMessage(message);
										}

									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// Volley failures go to getErrMsg rather than the handler, so
									// the -1 branch, including setBeforPage, does not run for
									// them.
									getErrMsg(error);
								}
							}, radingRecord, params);
					return req;
				}
			}, getparamMsg(bean.size + "", bean.page + "", Login
					.getLoginUser(this).getUserId(), Login.getLoginUser(this)
					.getToken()));
		}
	}

	/**
	 * 获取提交参数
	 */
	private String getparamMsg(String size, String page, String userId,
			String token) {
		// Built like the detail screen's body and parsed by JSONObject; a failed parse prints the
		// trace and returns "". Example: size 10, page 1 gives "size":"10","page":"1" plus the
		// user id and token.
		String msg = "{\"size\":\"" + size + "\",\"page\":\"" + page
				+ "\",\"userId\":\"" + userId + "\",\"token\":\"" + token
				+ "\"}";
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
		// As on the detail screen, the loading window is shown once, on the first focus gain, if a
		// load is still running.
		if (hasFocus && isFirst) {
			if (isPulling) {
				isFirst = false;
				loadingWindow.show();
			}
		}
	}

	@Override
	void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:// 填充数据
					// 拿到Bean

					list.addAll((ArrayList<TradingRecord.RecordBean>) msg.obj);

					adapter.notifyDataSetChanged();
					mPullRefreshListView.postInvalidate();

					isPulling = false;
					mPullRefreshListView.onRefreshComplete();// 结束刷新
					loadingWindow.dismiss();
					// The empty-state label is visible only when no rows exist after the load, for
					// example when page one returns no records.
					if (list.size() > 0) {
						nodata_TV.setVisibility(View.GONE);
					} else {
						nodata_TV.setVisibility(View.VISIBLE);
					}
					break;
				case -1:// 出错信息
					isPulling = false;
					// The error path also clears isPulling and ends the pull indicator; otherwise
					// later pull-downs would stay refused. A failed pull-up steps the page back, so
					// the next pull-up asks for the same page again.
					mPullRefreshListView.onRefreshComplete();// 结束刷新
					bean.setBeforPage();
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// sc "1" opens the login screen; any other code shows the server message as a
					// toast.
					if (g.sc.equals("1")) {
						Intent intent = new Intent(
								TradingRecordListActivity.this,
								LoginActivity.class);
						intent.putExtra("type", "0");
						startActivityWithAnim(intent);
					} else {
						MsgUtil.showToast(TradingRecordListActivity.this,
								g.mes);
					}
					break;
				}
			};
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);// JPUSH STAT
		MobclickAgent.onPageStart("TradingRecordListActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

		// The app-wide flag is reset before the reload, and the reload clears the list and
		// requests again from the first page.
		if (SXApplication.isResume) {
			loadingWindow.show();
			SXApplication.isResume = false;
			// restorePage must run before gettradingRecord, because the request body reads
			// bean.page and bean.size when it is built.
			bean.restorePage();
			gettradingRecord(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);// JPUSH STAT
		MobclickAgent.onPageEnd("TradingRecordListActivity"); // 保证 onPageEnd
																// 在onPause
																// 之前调用,因为
																// onPause
																// 中会保存信息
		MobclickAgent.onPause(this);
	}

}
