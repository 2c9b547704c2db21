/*
 * Lists the logged-in user's in-app letters in a pull-to-refresh list, fetched one page at a time
 * by POST. getLetter builds the request from the page cursor in bean and the stored login. The
 * response listener records hasNext and posts either the page or the server status to handler.
 * handler appends the rows, clears isPulling and closes the loading window and the pull indicator.
 * A refresh resets the cursor before calling getLetter(true), and a load-more advances it before
 * calling getLetter(false).
 */
package com.lorretro.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.Letter;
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

/**
 * 站内信列表。下拉刷新第一页，上拉在 hasNext 为 "1" 时加载下一页；点击打开 LetterDetailActivity。
 */
public class LetterActivity extends BaseActivity {
	private LoadingWindow loadingWindow;
	private LinearLayout status_bar;
	private ImageView left;
	private TextView right;
	private TextView center;
	private TextView nodata_TV;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Shared by reference with adapter; handler appends to it and getLetter(true) empties it, so
	 * each change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<Letter.LetterBean> list;
	private LetterAdapter adapter;
	private PageBean bean;
	/**
	 * Starts true so the first pull-up is allowed before any reply arrives; each successful reply
	 * replaces it with whether general.hasNext equals "1".
	 */
	private boolean hasNext = true;
	/**
	 * Lets onWindowFocusChanged show the loading window at most once.
	 */
	boolean isFirst = true;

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
		center.setText("站内信");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		loadingWindow = new LoadingWindow(this, left);
		nodata_TV = (TextView) findViewById(R.id.nodata_TV);
		bean = new PageBean();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.all_LV);
		list = new ArrayList<Letter.LetterBean>();
		adapter = new LetterAdapter(this, list);
		mPullRefreshListView.setAdapter(adapter);
		// BOTH enables pull-down to refresh and pull-up to load more on the same list.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// While a request is in flight, a pull-down is refused; onRefreshComplete
						// is still needed or the refresh indicator would keep spinning.
						if (!isPulling) {
							loadingWindow.show();
							// The cursor goes back to the first page before the list is cleared
							// and reloaded.
							bean.restorePage();
							getLetter(true);
						} else {
							mPullRefreshListView.onRefreshComplete();
							MsgUtil.showToast(LetterActivity.this, "正在加载,请稍后");
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up checks hasNext; when the last reply reported no more pages, the
						// indicator is reset and a toast is shown instead of sending a request.
						if (hasNext) {
							loadingWindow.show();
							bean.setNextPage();
							getLetter(false);
						} else {
							mPullRefreshListView.onRefreshComplete();
							MsgUtil.showToast(LetterActivity.this, "已经是最后一页了");
						}
					}
				});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Letter.LetterBean letterBean = list.get(position);
				// LetterDetailActivity reads the letter id from "id".
				Intent intent = new Intent(LetterActivity.this,
						LetterDetailActivity.class);
				intent.putExtra("id", letterBean.id);
				startActivityWithAnim(intent);
			}
		});
		// Loads the first page when the screen opens.
		getLetter(true);
	}

	/**
	 * 站内信列表
	 */
	private void getLetter(final boolean isReflush) {
		// A refresh empties the list and redraws before the request, so the reply replaces the old
		// rows instead of being appended to them.
		if (isReflush) {
			list.clear();
			adapter.notifyDataSetChanged();
			mPullRefreshListView.postInvalidate();
		}
		// Without a login no request is sent: isPulling is cleared and the loading window is
		// dismissed so the screen is not left blocked, and the login page opens with type "0".
		if (!Login.isLogin(this)) {
			isPulling = false;
			Intent intent = new Intent(LetterActivity.this, LoginActivity.class);
			intent.putExtra("type", "0");
			startActivityWithAnim(intent);
			loadingWindow.dismiss();
		} else {
			business(true, new ApiRequest() {

				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					Letter letter = new Letter();
					GsonRequest req = new GsonRequest(Request.Method.POST,
							ConstantValue.APP_URI + "/user/letter/list.action",
							new Response.Listener<GsonCall>() {

								@Override
								public void onResponse(GsonCall gsonCall) {
									// Replies are dropped when handler is null.
									if (handler != null) {
										Letter result = (Letter) gsonCall;
										// Only sc "200" counts as success. Any hasNext other than
										// "1", such as "0", sets hasNext to false, and later
										// pull-ups show the last-page toast.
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
											// Any other status sends the general block to handler
											// case -1, which chooses between a new login and a
											// toast.
											Message message = handler.obtainMessage(-1);
											message.obj = result.general;
											handler.sendMessage(message);
										}
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// Transport failures go to the inherited getErrMsg rather than
									// to handler.
									getErrMsg(error);
								}
							}, letter, params);
					return req;
				}
			}, getparamMsg(bean.size + "", bean.page + "", Login.getLoginUser(this)
					.getUserId(), Login.getLoginUser(this).getToken()));
		}
	}

	/**
	 * 获取提交参数
	 */
	private String getparamMsg(String size, String page, String userId,
			String token) {
		// Builds the body as a JSON string with all four values as strings. For example, size "10"
		// and page "2" give {"size":"10","page":"2",...} plus userId and token. An empty string is
		// returned if JSONObject throws.
		String str = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("size", size);
			jsonObject.put("page", page);
			jsonObject.put("userId", userId);
			jsonObject.put("token", token);
			str = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Acts only on the first focus gain that happens while isPulling is set, and isFirst stops
		// it from repeating.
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
					// Case 0 carries one page of rows, appended after any rows already shown;
					// isPulling is cleared so pull-down works again.
					list.addAll((ArrayList<Letter.LetterBean>) msg.obj);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.postInvalidate();
					isPulling = false;
					mPullRefreshListView.onRefreshComplete();
					loadingWindow.dismiss();
					// The empty-state text follows the combined list, so an empty later page does
					// not hide rows already loaded.
					if (list.size() > 0) {
						nodata_TV.setVisibility(View.GONE);
					} else {
						nodata_TV.setVisibility(View.VISIBLE);
					}
					break;
				case -1:
					isPulling = false;
					mPullRefreshListView.onRefreshComplete();
					loadingWindow.dismiss();
					General g = (General) msg.obj;
					// sc "1" sends the user to log in again; any other failure shows the server's
					// mes text.
					if (g.sc.equals("1")) {
						Intent intent = new Intent(LetterActivity.this,
								LoginActivity.class);
						intent.putExtra("type", "0");
						startActivityWithAnim(intent);
					} else {
						MsgUtil.showToast(LetterActivity.this, g.mes);
					}
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("LetterActivity");
		MobclickAgent.onResume(this);
		// SXApplication.isResume is a shared static flag; this screen clears it so that it
		// triggers one reload of the list.
		if (SXApplication.isResume) {
			loadingWindow.show();
			SXApplication.isResume = false;
			getLetter(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("LetterActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 站内信行：one_TV 显示标题首字，title_TV 标题，time_TV 发送时间
	 */
	private class LetterAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Letter.LetterBean> list;

		public LetterAdapter(Context context, ArrayList<Letter.LetterBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			Letter.LetterBean letterBean = list.get(i);
			Holder holder = null;
			// Rows are inflated once and their views are cached in a Holder tag; recycled rows
			// only get new text.
			if (view == null) {
				holder = new Holder();
				view = LayoutInflater.from(context).inflate(R.layout.letter_item, null);
				holder.one_TV = (TextView) view.findViewById(R.id.one_TV);
				holder.title_TV = (TextView) view.findViewById(R.id.title_TV);
				holder.time_TV = (TextView) view.findViewById(R.id.time_TV);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			// Shows the first character of the title, or nothing for an empty title; for example,
			// "Hello" gives "H".
			holder.one_TV.setText(letterBean.title.length() > 0 ? letterBean.title.substring(0, 1) : "");
			holder.title_TV.setText(letterBean.title);
			holder.time_TV.setText(letterBean.sendTime);
			return view;
		}

		class Holder {
			TextView one_TV;
			TextView title_TV;
			TextView time_TV;
		}
	}
}
