/*
 * Builds the account tab: a pull-to-refresh scroll view with the user's name, phone and balances,
 * a collapsible asset detail panel, a grid menu that opens other screens, and recharge and
 * withdraw buttons. Each network call (user info, withdraw index, charge index, safe-certified
 * index) is built inside business. Its reply becomes a Message coded -1 to 4, so all UI changes
 * run in the one handler from initHandler. A user-info load chains into a withdraw-index check
 * with tag 2, and that reply closes the refresh. isBoundPhoneTag decides how the shared bind-phone
 * popup restarts that check.
 */
package com.lorretro.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorretro.app.BankListActivity;
import com.lorretro.app.BindPhoneActivity;
import com.lorretro.app.CardActivity;
import com.lorretro.app.CashActivity;
import com.lorretro.app.ChargeActivity;
import com.lorretro.app.ExperiencActivity;
import com.lorretro.app.HtmlActivity;
import com.lorretro.app.LetterActivity;
import com.lorretro.app.LoanActivity;
import com.lorretro.app.LoginActivity;
import com.lorretro.app.LoginfoActivity;
import com.lorretro.app.MainAccountListActivity;
import com.lorretro.app.MainActivity;
import com.lorretro.app.MainCreditorListActivity;
import com.lorretro.app.MainDkqActivity;
import com.lorretro.app.MainHbactivity;
import com.lorretro.app.MainTransMyListActivity;
import com.lorretro.app.MoreActivity;
import com.lorretro.app.R;
import com.lorretro.app.TradingRecordListActivity;
import com.lorretro.app.adapter.MyMenuAdapter;
import com.lorretro.app.bean.Cash;
import com.lorretro.app.bean.ChargeIndex;
import com.lorretro.app.bean.General;
import com.lorretro.app.bean.SafeCertified;
import com.lorretro.app.bean.UserInfo;
import com.lorretro.app.network.ApiRequest;
import com.lorretro.app.network.GsonCall;
import com.lorretro.app.network.GsonRequest;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Login;
import com.lorretro.app.util.MsgUtil;
import com.lorretro.app.util.ScreenDetail;
import com.lorretro.app.widget.CommonPopWindow;
import com.lorretro.app.widget.ElasticScrollView;
import com.lorretro.app.widget.GridViewforScrollView;
import com.lorretro.app.widget.LoadingWindow;
import com.lorretro.app.widget.SXApplication;
import com.lorretro.app.widget.ViewExpandAnimation;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on Login_RL, recharge_LL and cash_LL arrive in onClick because initView registers the
 * fragment itself as their listener.
 */
public class My extends BaseFragment implements OnClickListener {

	private ElasticScrollView mreflushSV;

	private TextView userName_TV;

	private TextView lucre_TV;

	private TextView phone_TV;

	private TextView balance_TV;

	private TextView accountAsset_TV;

	private TextView allWaitSourcePrice_TV;

	private TextView allWaitInterestPrice_TV;

	private TextView freeze_TV;

	private ImageView tip_icon;

	private LinearLayout detail_LL;

	private TextView allInvest_TV;

	private ImageView line_IMG;

	private RelativeLayout Login_RL;

	private LinearLayout recharge_LL;

	private LinearLayout cash_LL;

	private LinearLayout userAsset_LL;

	private GridViewforScrollView menu_GV;

	/**
	 * The adapter gets the item_menu strings, and later the height left below line_IMG, set from a
	 * posted Runnable in initView.
	 */
	private MyMenuAdapter myMenuAdapter;

	/**
	 * Arrays.asList gives a fixed-size list whose positions match the cases of the menu item click
	 * switch, so reordering the array changes which screen each cell opens.
	 */
	private List<String> list;

	/**
	 * The four popups are built in onCreateView after initView. handleMessage picks one from a
	 * reply's phoneStat, cardStat and isParty, checked in that order.
	 */
	private CommonPopWindow isBoundPopWindow;

	private CommonPopWindow isAuthPopWindow;

	private CommonPopWindow isBoundPhonePopWindow;

	private CommonPopWindow isHuiChaoPopWindow;

	/**
	 * Holds the latest withdraw-index reply; case 1 passes it whole to CashActivity under the
	 * extra "cash".
	 */
	private Cash cash;

	/**
	 * Holds the latest charge-index reply; case 2 passes it to ChargeActivity under the extra
	 * "charge".
	 */
	private ChargeIndex chargeIndex;

	/**
	 * Shown before each request and dismissed by the handler branches or the not-logged-in paths.
	 * Case 0 leaves it up because the chained withdraw request is still pending.
	 */
	private LoadingWindow loadingWindow;

	View content_view;

	// 1 由用户点击触发，2 由刷新或绑定手机号后触发
	private int isBoundPhoneTag = 1;

	public My() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is the refresh shell; the real content is inflated separately and added as
		// the ElasticScrollView's child below.
		final View v = inflater.inflate(R.layout.common_reflush, null);
		content_view = inflater.inflate(R.layout.fragment_my_content1, null);
		// Created before the refresh listener and initView so that any path that shows or
		// dismisses it finds it set.
		loadingWindow = new LoadingWindow(mainActivity, v);
		mreflushSV = (ElasticScrollView) v.findViewById(R.id.mreflushSV);
		mreflushSV.addChild(content_view);
		mreflushSV.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// While isPulling is set no second request starts, and the refresh header is
				// closed at once.
				if (!isPulling) {
					loadingWindow.show();
					getUserinfo();
				} else
					mreflushSV.onRefreshComplete();
			}
		});
		// 首次绘制前若正在加载则显示加载框
		observer = v.getViewTreeObserver();
		// The listener removes itself on its first call, so this check runs for one frame only.
		// isFirst turns false only if isPulling was set at that moment.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {

				if (isFirst) {
					if (isPulling) {
						isFirst = false;
						loadingWindow.show();
					}
				}
				v.getViewTreeObserver().removeOnPreDrawListener(this);
				// Returning true lets the pending frame draw.
				return true;
			}

		});
		// initView must run before the popups are built because they anchor to cash_LL and
		// recharge_LL. initHandler must run before initData so the first reply finds a handler.
		initView(mreflushSV);
		initHandler();
		// Bank-card popup: the first button only dismisses, the second opens BankListActivity. It
		// is shown from case 1 when the count of bound cards is zero or less.
		isBoundPopWindow = new CommonPopWindow(mainActivity, cash_LL, false, "提现需要绑定银行卡", "温馨提示");
		isBoundPopWindow.btn2.setText("去绑定");
		isBoundPopWindow.setBtn1(1);
		isBoundPopWindow.setSureClickLinstener1(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isBoundPopWindow.dismiss();
			}
		});
		isBoundPopWindow.setSureClickLinstener2(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isBoundPopWindow.dismiss();
				final Intent b = new Intent(mainActivity, BankListActivity.class);
				startActivityWithAnim(b);
			}
		});
		// Identity popup, shown when a reply's cardStat is "0"; the second button opens
		// CardActivity with cardType "0".
		isAuthPopWindow = new CommonPopWindow(mainActivity, cash_LL, false, "您未身份认证", "温馨提示");
		isAuthPopWindow.btn2.setText("去认证");
		isAuthPopWindow.setBtn1(1);
		isAuthPopWindow.setSureClickLinstener1(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isAuthPopWindow.dismiss();
			}
		});
		isAuthPopWindow.setSureClickLinstener2(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isAuthPopWindow.dismiss();
				final Intent i1 = new Intent(mainActivity, CardActivity.class);
				i1.putExtra("cardType", "0");
				startActivityWithAnim(i1);
			}
		});
		// Bind-phone popup, shown first whenever a reply's phoneStat is "0", before card or
		// custody checks.
		isBoundPhonePopWindow = new CommonPopWindow(mainActivity, recharge_LL, false, "请先绑定手机号", "温馨提示");
		isBoundPhonePopWindow.btn2.setText("去绑定");
		isBoundPhonePopWindow.setBtn1(1);
		isBoundPhonePopWindow.setSureClickLinstener1(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isBoundPhonePopWindow.dismiss();
			}
		});
		isBoundPhonePopWindow.setSureClickLinstener2(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isBoundPhonePopWindow.dismiss();
				// With tag 1 (user click) the bind screen just opens. With tag 2 it opens for
				// result code 1, so onActivityResult reruns the withdraw check after a successful
				// bind.
				if (isBoundPhoneTag == 1) {
					final Intent i1 = new Intent(mainActivity, BindPhoneActivity.class);
					startActivityWithAnim(i1);
				} else {
					final Intent i1 = new Intent(mainActivity, BindPhoneActivity.class);
					startActivityForResult(i1, 1);
				}
			}
		});
		// The text passed here is replaced by case 1 or case 2 before each show, so the message
		// names withdrawal or recharge.
		isHuiChaoPopWindow = new CommonPopWindow(mainActivity, recharge_LL, false,
				"需要在第三方托管平台上进行注册，请先注册第三方托管", "温馨提示");
		isHuiChaoPopWindow.btn2.setText("去注册");
		isHuiChaoPopWindow.setBtn1(1);
		isHuiChaoPopWindow.setSureClickLinstener1(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isHuiChaoPopWindow.dismiss();
			}
		});
		isHuiChaoPopWindow.setSureClickLinstener2(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isHuiChaoPopWindow.dismiss();
				// 汇潮
				final Intent intent_html = new Intent(mainActivity, HtmlActivity.class);
				intent_html.putExtra("text", "汇潮支付");
				// The custody registration page is loaded in HtmlActivity with the logged-in
				// userId and token in the query string.
				intent_html.putExtra("url", ConstantValue.APP_URI + "/account/openAccount.action?userId="
						+ Login.getLoginUser(mainActivity).getUserId() + "&token="
						+ Login.getLoginUser(mainActivity).getToken() + "&retType=my_regist");
				startActivityWithAnim(intent_html);
			}
		});
		initData();
		return v;
	}

	private void initView(View v) {
		userName_TV = (TextView) v.findViewById(R.id.userName_TV);
		phone_TV = (TextView) v.findViewById(R.id.phone_TV);
		balance_TV = (TextView) v.findViewById(R.id.balance_TV);
		accountAsset_TV = (TextView) v.findViewById(R.id.accountAsset_TV);
		tip_icon = (ImageView) v.findViewById(R.id.tip_icon);
		allWaitSourcePrice_TV = (TextView) v.findViewById(R.id.allWaitSourcePrice_TV);
		allWaitInterestPrice_TV = (TextView) v.findViewById(R.id.allWaitInterestPrice_TV);
		freeze_TV = (TextView) v.findViewById(R.id.freeze_TV);
		allInvest_TV = (TextView) v.findViewById(R.id.allInvest_TV);
		Login_RL = (RelativeLayout) v.findViewById(R.id.Login_RL);
		Login_RL.setOnClickListener(this);
		ViewGroup.LayoutParams layoutparams = Login_RL.getLayoutParams();
		// Login_RL is sized to a 144:44 width-to-height ratio of the screen width, for example
		// 1080 px wide gives a height of 1080 × 44 / 144 = 330 px.
		layoutparams.height = (int) (ScreenDetail.getScreenDetail(mainActivity).widthPixels
				* (44.0 / 144.0));
		layoutparams.width = ScreenDetail.getScreenDetail(mainActivity).widthPixels;

		userAsset_LL = (LinearLayout) v.findViewById(R.id.userAsset_LL);

		detail_LL = (LinearLayout) v.findViewById(R.id.detail_LL);
		// A height spec of 0 is UNSPECIFIED mode, so getMeasuredHeight returns the panel's full
		// content height.
		detail_LL.measure(ConstantValue.WIDTH, 0);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) detail_LL.getLayoutParams();
		// The panel starts collapsed: gone, with a negative bottom margin equal to its measured
		// height, which is the state the first ViewExpandAnimation starts from.
		param.bottomMargin = -detail_LL.getMeasuredHeight();
		detail_LL.setVisibility(View.GONE);

		userAsset_LL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// j mirrors the panel state: from 1 the arrow points up and j becomes 2, from 2 it
				// points down and j becomes 1; any other value just becomes 2.
				if (j == 1) {
					tip_icon.setImageResource(R.drawable.right_icon2up);
				} else if (j == 2) {
					tip_icon.setImageResource(R.drawable.right_icon2down);
				}
				j = (j == 2 ? 1 : 2);
				// A fresh animation is built on each click because it reads detail_LL's current
				// state.
				ViewExpandAnimation animation = new ViewExpandAnimation(detail_LL);
				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				detail_LL.startAnimation(animation);
			}
		});
		String[] items = getResources().getStringArray(R.array.item_menu);
		list = Arrays.asList(items);
		menu_GV = (GridViewforScrollView) v.findViewById(R.id.menu_GV);
		myMenuAdapter = new MyMenuAdapter(mainActivity, list);
		menu_GV.setAdapter(myMenuAdapter);

		line_IMG = (ImageView) v.findViewById(R.id.line_IMG);
		// Posting defers this until after layout, when getLocationOnScreen returns the line's real
		// position.
		line_IMG.post(new Runnable() {

			@Override
			public void run() {
				int[] location = new int[2];
				line_IMG.getLocationOnScreen(location);
				// Height left for the grid is screen height minus the bottom menu bar minus the
				// line's y, for example 1920 − 150 − 900 = 870 px. It relies on the host being a
				// MainActivity.
				int totalheight = ScreenDetail.getScreenDetail(mainActivity).heightPixels
						- ((MainActivity) mainActivity).menu_bottom_height - location[1];
				myMenuAdapter.setTotalheight(totalheight);
				myMenuAdapter.notifyDataSetChanged();

			}
		});
		menu_GV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order of the item_menu string array; positions outside 0 to
				// 11 do nothing.
				switch (position) {
				case 0:
					startActivityWithAnim(TradingRecordListActivity.class);
					break;
				case 1:
					startActivityWithAnim(MainCreditorListActivity.class);
					break;
				case 2:
					startActivityWithAnim(MainTransMyListActivity.class);
					break;
				case 3:
					startActivityWithAnim(MainAccountListActivity.class);
					break;
				case 4:
					// Card management first needs a server check; the reply arrives as message 3,
					// which decides between popups and BankListActivity.
					loadingWindow.show();
					safeCertified();
					break;
				case 5:
					startActivityWithAnim(MainHbactivity.class);
					break;
				case 6:
					startActivityWithAnim(MainDkqActivity.class);
					break;
				case 7:
					// 推广
				{
					// The promotion page opens in HtmlActivity with the user's id and token in the
					// URL.
					final Intent intent_html = new Intent(mainActivity, HtmlActivity.class);
					intent_html.putExtra("text", "我的推广");
					intent_html
							.putExtra("url",
									ConstantValue.APP_URI + "/user/myExtendCode.action?userId="
											+ Login.getLoginUser(mainActivity).getUserId() + "&token="
											+ Login.getLoginUser(mainActivity).getToken());
					startActivityWithAnim(intent_html);
				}
					break;
				case 8:
					startActivityWithAnim(ExperiencActivity.class);
					break;
				case 9:
					// 站内信
					startActivityWithAnim(LetterActivity.class);
					break;
				case 10:
					startActivityWithAnim(LoanActivity.class);
					break;
				case 11:
					startActivityWithAnim(MoreActivity.class);
					break;
				default:
					break;
				}

			}
		});

		// These are set at the end of initView, before onCreateView builds the popups that anchor
		// to them.
		cash_LL = (LinearLayout) v.findViewById(R.id.cash_LL);
		cash_LL.setOnClickListener(this);
		recharge_LL = (LinearLayout) v.findViewById(R.id.recharge_LL);
		recharge_LL.setOnClickListener(this);
		lucre_TV = (TextView) v.findViewById(R.id.lucre_TV);
	}

	/**
	 * Posts through the handler so the scroll runs after pending layout; scroll must be a
	 * ScrollView or the cast fails.
	 */
	public void scrollToBottom(final View scroll, final View inner) {

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}
				// Target is content height minus viewport height, for example 2000 − 1200 = 800. A
				// shorter content such as 900 − 1200 = −300 is clamped to 0 so it never scrolls
				// past the top.
				int offset = inner.getMeasuredHeight() - scroll.getHeight();
				if (offset < 0) {
					offset = 0;
				}
				((ScrollView) scroll).smoothScrollTo(0, offset);
			}
		});
	}

	private void initData() {
		getUserinfo();
	}

	boolean isFirst = true;

	private ViewTreeObserver observer = null;

	/**
	 * Posts userId and token to /user/indexV2.action. sc "200" becomes message 0 with the
	 * UserInfo, any other sc becomes message -1 with its General, and transport errors go to
	 * getErrMsg.
	 */
	private void getUserinfo() {
		// Without a login, no request is sent. The login screen opens and the refresh header and
		// the loading window are closed so they are not left showing.
		if (!Login.isLogin(mainActivity)) {
			isPulling = false;
			final Intent i = new Intent(mainActivity, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			mreflushSV.onRefreshComplete();
			loadingWindow.dismiss();
		} else {
			business(true, new ApiRequest() {
				@Override
				public GsonRequest Sendrequest(HashMap<String, String> map) {
					final UserInfo userInfo = new UserInfo();
					GsonRequest req = new GsonRequest(Request.Method.POST, ConstantValue.APP_URI + "/user/indexV2.action",
							new Response.Listener<GsonCall>() {
								@Override
								public void onResponse(GsonCall gsonCall) {
									// Replies that arrive while handler is null are dropped
									// without any UI change.
									if (handler != null) {
										final UserInfo result = (UserInfo) gsonCall;
										Message message = null;
										if (result.general.sc.equals("200")) {
											message = handler.obtainMessage(0);
											message.obj = result;
											handler.sendMessage(message);
										} else {
											message = handler.obtainMessage(-1);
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
							}, userInfo, map);
					return req;
				}
			}, getparamMsg(Login.getLoginUser(mainActivity).getUserId(), Login.getLoginUser(mainActivity).getToken()));
		}
	}

	@Override
	void initHandler() {
		// The no-argument Handler binds to the Looper of the thread that creates it; created in
		// onCreateView, it runs handleMessage on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Error branch for every request: it resets refresh state, sends sc "1" to the
				// login screen and shows any other code's mes as a toast.
				case -1:
					isPulling = false;
					mreflushSV.onRefreshComplete();
					loadingWindow.dismiss();
					final General g = (General) msg.obj;
					if (g.sc.equals("1")) {
						final Intent i = new Intent(mainActivity, LoginActivity.class);
						i.putExtra("type", "0");
						startActivityWithAnim(i);
					} else
						MsgUtil.showToast(mainActivity, g.mes);
					break;
				case 0:
					// Fills the account fields but leaves the loading window and the refresh
					// header open; the chained withdraw check closes them in case 4 or -1.
					final UserInfo userinfo = (UserInfo) msg.obj;
					userName_TV.setText(userinfo.getLoginName());
					phone_TV.setText(userinfo.getMobilePhone());
					lucre_TV.setText(userinfo.getLucre());
					balance_TV.setText("¥" + userinfo.getBalance());
					accountAsset_TV.setText("¥" + userinfo.getAccountAsset());
					allWaitSourcePrice_TV.setText(userinfo.getAllWaitSourcePrice());
					allWaitInterestPrice_TV.setText(userinfo.getAllWaitInterestPrice());
					freeze_TV.setText(userinfo.getFreeze());
					allInvest_TV.setText(userinfo.getAllInvest());
					// Tag 2 routes the withdraw reply to case 4, the quiet check, rather than case
					// 1, which starts the withdraw flow.
					isBoundPhoneTag = 2;
					withdrawIndex("0", isBoundPhoneTag);
					break;
				case 1:
					loadingWindow.dismiss();
					isPulling = false;
					cash = (Cash) msg.obj;
					// Checks run in order phone, identity, custody; only the first failing one
					// shows a popup, and the card count is read only when all three pass.
					if (cash.phoneStat.equals("0")) {
						isBoundPhonePopWindow.show();
					} else if (cash.cardStat.equals("0")) {
						isAuthPopWindow.show();
					} else if (cash.isParty.equals("0")) {
						isHuiChaoPopWindow.setText("提现需要在第三方托管平台上进行注册，请先注册第三方托管");
						isHuiChaoPopWindow.show();
					} else {
						// count is parsed as an int, so "0" shows the bank-card popup and "2"
						// opens CashActivity; a non-numeric count throws NumberFormatException.
						if (Integer.parseInt(cash.count) <= 0) {
							isBoundPopWindow.show();
						} else {
							final Intent i = new Intent(mainActivity, CashActivity.class);
							i.putExtra("cash", cash);
							// Request code 0 makes onActivityResult reload user info when the
							// withdraw screen returns RESULT_OK.
							startActivityForResult(i, 0);
						}
					}
					break;
				// Recharge uses the same phone, identity and custody checks as withdraw but no
				// card-count check.
				case 2:
					loadingWindow.dismiss();
					isPulling = false;
					chargeIndex = (ChargeIndex) msg.obj;
					if (chargeIndex.phoneStat.equals("0")) {
						isBoundPhonePopWindow.show();
					} else if (chargeIndex.cardStat.equals("0")) {
						isAuthPopWindow.show();
					} else if (chargeIndex.isParty.equals("0")) {
						isHuiChaoPopWindow.setText("充值需要在第三方托管平台上进行注册，请先注册第三方托管");
						isHuiChaoPopWindow.show();
					} else {
						final Intent i = new Intent(mainActivity, ChargeActivity.class);
						i.putExtra("from", "my");
						i.putExtra("charge", chargeIndex);
						startActivityWithAnim(i);
					}
					break;
				// Reply to menu position 4: once phone and identity are both set, BankListActivity
				// opens with from "my".
				case 3:
					loadingWindow.dismiss();
					isPulling = false;
					final SafeCertified result = (SafeCertified) msg.obj;
					if (result.phoneStat.equals("0")) {
						isBoundPhonePopWindow.show();
					} else if (result.cardStat.equals("0")) {
						isAuthPopWindow.show();
					} else {
						final Intent b = new Intent(mainActivity, BankListActivity.class);
						b.putExtra("from", "my");
						startActivityWithAnim(b);
					}
					break;
				// Quiet check after a refresh: it closes the refresh header and shows only the
				// phone or identity popup; when both are set nothing more happens.
				case 4:
					isPulling = false;
					mreflushSV.onRefreshComplete();
					loadingWindow.dismiss();
					cash = (Cash) msg.obj;
					if (cash.phoneStat.equals("0")) {
						isBoundPhonePopWindow.show();
					} else if (cash.cardStat.equals("0")) {
						isAuthPopWindow.show();
					}
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Login_RL:
			startActivityWithAnim(LoginfoActivity.class);
			break;
		case R.id.recharge_LL:
			loadingWindow.show();
			// Tag 1 makes a later bind-phone tap open BindPhoneActivity plainly rather than for
			// result.
			isBoundPhoneTag = 1;
			chargeIndex();
			break;
		case R.id.cash_LL:
			loadingWindow.show();
			isBoundPhoneTag = 1;
			// Tag 1 routes this reply to case 1, which runs the full withdraw flow.
			withdrawIndex("0", isBoundPhoneTag);
			break;
		default:
			break;
		}
	}

	// 获取提现首页数据
	private void withdrawIndex(String bankCardId, int tag) {
		// Unlike getUserinfo, this path does not complete the refresh header.
		if (!Login.isLogin(mainActivity)) {
			isPulling = false;
			final Intent i = new Intent(mainActivity, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			business(true, new ApiRequest() {
				@Override
				public GsonRequest Sendrequest(HashMap<String, String> map) {
					final Cash cash = new Cash();
					GsonRequest req = new GsonRequest(Request.Method.POST,
							ConstantValue.APP_URI + "/account/withdrawIndex.action", new Response.Listener<GsonCall>() {
								@Override
								public void onResponse(GsonCall gsonCall) {
									if (handler != null) {
										final Cash result = (Cash) gsonCall;
										Message message = null;
										if (result.general.sc.equals("200")) {
											// tag captured from the call picks the message: 1
											// starts the withdraw flow, anything else goes to case
											// 4.
											if (tag == 1) {
												message = handler.obtainMessage(1);
												message.obj = result;
												handler.sendMessage(message);
											} else {
												message = handler.obtainMessage(4);
												message.obj = result;
												handler.sendMessage(message);
											}
										} else {
											message = handler.obtainMessage(-1);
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
							}, cash, map);
					return req;
				}
			}, getparamMsg(bankCardId, Login.getLoginUser(mainActivity).getUserId(),
					Login.getLoginUser(mainActivity).getToken()));
		}
	}

	/**
	 * Builds the withdraw-index body with bankCardId, userId and token. If the joined text does
	 * not parse, the exception is printed and the initial empty string is returned.
	 */
	private String getparamMsg(String bankCardId, String userId, String token) {
		final String msg = "{\"bankCardId\":\"" + bankCardId + "\",\"userId\":\"" + userId + "\",\"token\":\""
				+ token + "\"}";
		String str = "";
		try {
			// Parsing and re-serializing checks that the concatenated text is valid JSON before it
			// is sent.
			str = new JSONObject(msg).toString();
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	// 获取充值首页数据
	private void chargeIndex() {
		if (!Login.isLogin(mainActivity)) {
			isPulling = false;
			final Intent i = new Intent(mainActivity, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			business(true, new ApiRequest() {
				@Override
				public GsonRequest Sendrequest(HashMap<String, String> map) {
					final ChargeIndex chargeIndex = new ChargeIndex();
					GsonRequest req = new GsonRequest(Request.Method.POST,
							ConstantValue.APP_URI + "/account/chargeIndex.action", new Response.Listener<GsonCall>() {
								@Override
								public void onResponse(GsonCall gsonCall) {
									if (handler != null) {
										final ChargeIndex result = (ChargeIndex) gsonCall;
										Message message = null;
										if (result.general.sc.equals("200")) {
											message = handler.obtainMessage(2);
											message.obj = result;
											handler.sendMessage(message);
										} else {
											message = handler.obtainMessage(-1);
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
							}, chargeIndex, map);
					return req;
				}
			}, getparamMsg(Login.getLoginUser(mainActivity).getUserId(),
					Login.getLoginUser(mainActivity).getToken()));
		}
	}

	/**
	 * Two-field variant for user info, charge index and safe-certified requests, with the same
	 * empty-string result when parsing fails.
	 */
	private String getparamMsg(String userId, String token) {
		final String msg = "{\"userId\":\"" + userId + "\",\"token\":\"" + token + "\"}";
		String str = "";
		try {
			str = new JSONObject(msg).toString();
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Panel toggle state read and flipped by the userAsset_LL click listener; it starts at 1 with
	 * the panel collapsed.
	 */
	int j = 1;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("My");
		// The shared flag is cleared before loading so one set flag causes only one reload.
		if (SXApplication.isResume) {
			loadingWindow.show();
			SXApplication.isResume = false;
			getUserinfo();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("My");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. Code 0 comes from CashActivity and reloads user info; code 1
		// comes from BindPhoneActivity and reruns the quiet withdraw check.
		if (requestCode == 0 && resultCode == -1) {
			loadingWindow.show();
			getUserinfo();
		} else if (requestCode == 1 && resultCode == -1) {
			// 绑定手机号成功
			isBoundPhoneTag = 2;
			withdrawIndex("0", isBoundPhoneTag);
		}
	}

	/**
	 * Posts userId and token to /safeCertified/index.action; sc "200" becomes message 3 and other
	 * codes become message -1.
	 */
	private void safeCertified() {
		if (!Login.isLogin(mainActivity)) {
			isPulling = false;
			final Intent i = new Intent(mainActivity, LoginActivity.class);
			i.putExtra("type", "0");
			startActivityWithAnim(i);
			loadingWindow.dismiss();
		} else {
			business(true, new ApiRequest() {
				@Override
				public GsonRequest Sendrequest(HashMap<String, String> map) {
					final SafeCertified safeCertified = new SafeCertified();
					GsonRequest req = new GsonRequest(Request.Method.POST,
							ConstantValue.APP_URI + "/safeCertified/index.action", new Response.Listener<GsonCall>() {
								@Override
								public void onResponse(GsonCall gsonCall) {
									if (handler != null) {
										final SafeCertified result = (SafeCertified) gsonCall;
										Message message = null;
										if (result.general.sc.equals("200")) {
											message = handler.obtainMessage(3);
											message.obj = result;
											handler.sendMessage(message);
										} else {
											message = handler.obtainMessage(-1);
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
							}, safeCertified, map);
					return req;
				}
			}, getparamMsg(Login.getLoginUser(mainActivity).getUserId(),
					Login.getLoginUser(mainActivity).getToken()));
		}
	}
}
