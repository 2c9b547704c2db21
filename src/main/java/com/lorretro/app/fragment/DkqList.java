/*
 * Shows a paged, pull-to-refresh voucher list (Dkqs entries) for the logged-in user, filtered by
 * state, and opens a detail screen when a row is tapped. The view is inflated and wired once in
 * onCreate and reused by onCreateView. A visibility change or a pull gesture resets or advances
 * the shared PageBean, and dkqList posts a request to the voucher list action. Its response is
 * handed to the Handler as a message, which appends rows, ends the loading state and shows or
 * hides the empty label. For state 1 the Handler also writes the response's total count into the
 * host MainDkqActivity's type1_TV, so in that case the fragment must be hosted there.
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
import com.lorretro.app.DetailDkqActivity;
import com.lorretro.app.LoginActivity;
import com.lorretro.app.MainDkqActivity;
import com.lorretro.app.R;
import com.lorretro.app.adapter.DkqsAdapter;
import com.lorretro.app.bean.Dkqs;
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

/**
 * 抵扣券界面
 */

public class DkqList extends BaseFragment {
	/**
	 * Sent as the state field of each request. The value 1 also makes successful loads update the
	 * host's count label.
	 */
	private int state;
	private View view;
	private PullToRefreshListView mPullRefreshListView;
	private PageBean bean;
	private ViewTreeObserver observer = null;
	private boolean isFirst = true;
	private ArrayList<Dkqs.DkqsBean> list;
	private DkqsAdapter adapter;
	private TextView nodata_TV;
	private LoadingWindow loadingWindow;
	/**
	 * Follows general.hasNext of the last successful reply ("1" means another page). It starts
	 * true so the first pull-up may request.
	 */
	private boolean hasNext = true;
	/**
	 * Total from the last successful response. onResponse writes it before posting the message
	 * that the Handler reads it from.
	 */
	private String count;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated against the pager only for layout params and left unattached; onCreateView
		// returns it.
		view = inflater.inflate(R.layout.common_divider_listview,
				(ViewGroup) getActivity().findViewById(R.id.info_VP), false);
		initView(view);
		// initHandler runs after initView because its cases touch list, adapter and nodata_TV.
		initHandler();
	}

	/**
	 * @Method: initView
	 * @Description: 初始化View<br/>
	 * @param v
	 */

	private void initView(final View v) {
		loadingWindow = new LoadingWindow(mainActivity, v);
		nodata_TV = (TextView) v.findViewById(R.id.nodata_TV);
		observer = v.getViewTreeObserver();
		// Fires on the first frame: shows the loading window if a load already started, then
		// removes itself.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (isFirst && isPulling) {
					isFirst = false;
					loadingWindow.show();
				}
				v.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.all_LV);
		// BOTH enables pull-down to reload page one and pull-up for the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down during a running load is refused, but onRefreshComplete must still
				// run or the header keeps spinning.
				if (!isPulling) {
					loadingWindow.show();
					bean.restorePage();
					dkqList(true);
				} else {
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(mainActivity, "正在加载,请稍后");
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Without a next page no request is made; only the pull indicator is ended.
				if (hasNext) {
					loadingWindow.show();
					// The page is advanced before the request so the new number is sent; false
					// keeps the current rows.
					bean.setNextPage();
					dkqList(false);
				} else {
					mPullRefreshListView.onRefreshComplete();
					MsgUtil.showToast(mainActivity, "已经是最后一页了");
				}
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the row id is passed to the detail screen.
				Dkqs.DkqsBean bean = list.get(position);
				Intent i = new Intent(mainActivity, DetailDkqActivity.class);
				i.putExtra("id", bean.id);
				startActivityWithAnim(i);
			}
		});
		list = new ArrayList<Dkqs.DkqsBean>();
		adapter = new DkqsAdapter(mainActivity, list);
		mPullRefreshListView.setAdapter(adapter);
		// Page state only has to exist before the first load, and no load can start while initView
		// runs.
		bean = new PageBean();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The reused view may still hang on a previous container; Android refuses to add a view
		// that has a parent, so it is removed first.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible, the list is cleared and fetched again from page one.
		// Before onCreate has built the list there is nothing to fetch into.
		if (getUserVisibleHint() && loadingWindow != null) {
			loadingWindow.show();
			bean.restorePage();
			dkqList(true);
		}
	}

	/**
	 * @Method: dkqList
	 * @Description: 代金券列表<br/>
	 */

	private void dkqList(boolean isreflush) {
		// A refresh empties the rows and redraws, so old items disappear before page one arrives.
		if (isreflush) {
			list.clear();
			adapter.notifyDataSetChanged();
			mPullRefreshListView.postInvalidate();
		}
		// No request without a login. State and the pull indicator are reset here because no
		// response will come.
		if (!Login.isLogin(mainActivity)) {
			isPulling = false;
			mPullRefreshListView.onRefreshComplete();
			Intent i = new Intent(mainActivity, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			// Sendrequest builds a POST to the voucher list action; the parsed reply comes back to
			// onResponse as Dkqs.
			business(true, new ApiRequest() {

				@Override
				public GsonRequest Sendrequest(HashMap<String, String> params) {
					final Dkqs dkqs = new Dkqs();
					GsonRequest req = new GsonRequest(Request.Method.POST,
							new StringBuilder().append(ConstantValue.APP_URI)
									.append("/account/dkList.action")
									.toString(),
							new Response.Listener<GsonCall>() {
								@Override
								public void onResponse(GsonCall gsonCall) {
									// Rebuilds the handler if it is null before messages are sent
									// through it.
									if (handler == null) {
										initHandler();
									}
									Dkqs result = (Dkqs) gsonCall;

									// sc "200" is success: count and hasNext are stored, then rows
									// go out as message 0; other codes send the general block as
									// message -1.
									if (result.general.sc.equals("200")) {
										count = result.count;
										if (result.general.hasNext.equals("1")) {
											hasNext = true;
										} else {
											hasNext = false;
										}
										Message message = handler
												.obtainMessage(0);
										message.obj = result.list;
										handler.sendMessage(message);
									} else {
										Message message = handler
												.obtainMessage(-1);
										message.obj = result.general;
										handler.sendMessage(message);
									}

								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Transport errors are left to the inherited getErrMsg.
									getErrMsg(error);
								}
							}, dkqs, params);
					return req;
				}
			}, getparamMsg(state + "", bean.size + "", bean.page + "",
					Login.getLoginUser(mainActivity).getUserId(),
					Login.getLoginUser(mainActivity).getToken()));

		}

	}

	/**
	 * @param state
	 * @param size
	 * @param page
	 * @param userId
	 * @param token
	 * @return
	 * @Method: getparamMsg
	 * @Description: 获取请求json串<br/>
	 */

	private String getparamMsg(String state, String size, String page,
			String userId, String token) {
		// Builds one JSON object whose five values are all strings, e.g. state "1", size "10" and
		// page "2". On JSONException the trace is printed and an empty string is returned.
		String str = "";
		try {
			JSONObject msg = new JSONObject();
			msg.put("state", String.valueOf(state));
			msg.put("size", String.valueOf(size));
			msg.put("page", String.valueOf(page));
			msg.put("userId", String.valueOf(userId));
			msg.put("token", String.valueOf(token));
			str = msg.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	void initHandler() {
		// The no-argument Handler is tied to the Looper of the thread that calls initHandler, so
		// all list and view updates run there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Only state 1 updates the host label: count "3" gives 未使用(3), and a null or
					// empty count gives 未使用(0). The cast requires the host to be MainDkqActivity.
					if (state == 1) {
						if (count != null && !count.equals("")) {
							((MainDkqActivity) mainActivity).type1_TV
									.setText("未使用(" + count + ")");
						} else {
							((MainDkqActivity) mainActivity).type1_TV
									.setText("未使用(0)");
						}
					}
					// Appends, so pages accumulate; a refresh depends on dkqList having cleared
					// the list beforehand.
					list.addAll((ArrayList<Dkqs.DkqsBean>) msg.obj);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.postInvalidate();
					isPulling = false;
					mPullRefreshListView.onRefreshComplete();
					loadingWindow.dismiss();
					// Decided after appending, so the empty label covers all loaded pages.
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
					// sc "1" sends the user to login with type "0"; other codes show the server's
					// mes text.
					if (g.sc.equals("1")) {
						Intent i = new Intent((MainDkqActivity) mainActivity,
								LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else {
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
		// This page name must match the one used in onPause for the visit to be paired.
		super.onResume();
		// umeng 统计方法
		MobclickAgent.onPageStart("DqkList");
	}

	@Override
	public void onPause() {
		super.onPause();
		// umeng 统计方法
		MobclickAgent.onPageEnd("DqkList");
	}

}
