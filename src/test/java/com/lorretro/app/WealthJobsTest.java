/*
 * Tests the money screens of the my tab: the overview figures and refresh, each menu entry,
 * account opening, top-up, withdrawal and bank-card handling. Each test logs in the seeded PHONE
 * user through myTab, which may first change that user's server state, and then waits for the tab
 * to show. Server state is read and edited through server.with, and activities that the app only
 * tries to start are caught with started() and then opened with AppDriver.start. repay, card,
 * user, bankForm and password build state or repeat steps used by several tests.
 */
package com.lorretro.app;

import static com.lorretro.app.AppDriver.click;
import static com.lorretro.app.AppDriver.next;
import static com.lorretro.app.AppDriver.started;
import static com.lorretro.app.AppDriver.text;
import static com.lorretro.app.AppDriver.toast;
import static com.lorretro.app.AppDriver.type;
import static com.lorretro.app.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretro.app.util.SharedPreferencesUtil;
import com.lorretro.app.wheel.weight.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.function.Consumer;

import stubs.server.BackendServer;
import stubs.server.State;

/** My overview, top up, withdraw and bank cards. */
@RunWith(RobolectricTestRunner.class)
public class WealthJobsTest {
	private static final String PHONE = "13800000001";
	private BackendServer server;
	/**
	 * Application context for intents and for the area version that SharedPreferencesUtil stores.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		server = AppDriver.freshServer();
	}

	@Test
	public void myOverviewShowsTheStateRefreshesReachesEachMenuEntryAndAccountOpening() {
		// With frozen set to 300, total assets show 50300, the seeded 50000 balance plus the
		// frozen sum.
		Activity main = myTab(u -> u.frozen = new BigDecimal("300"));
		assertEquals("300.00", text(main, R.id.freeze_TV));
		assertEquals("¥50300.00", text(main, R.id.accountAsset_TV));
		// Adds a 1000 investment with one repayment entry of status "1" and one of status "0"
		// holding the 1000 principal. The trade moves 1000 out of the balance.
		server.with(st -> {
			State.User u = st.byPhone(PHONE);
			State.Invest v = new State.Invest();
			v.id = st.id(); v.kind = "0"; v.amount = new BigDecimal("1000");
			v.plan.add(repay("1", "0", "5"));
			v.plan.add(repay("0", "1000", "5"));
			u.invests.add(v);
			return u.trade(st, "投资", BigDecimal.ZERO, v.amount, "投资");
		});
		View sv = main.findViewById(R.id.mreflushSV);
		// A drag from y 10 to 1500 on the scroll view is the pull-down that reloads the figures.
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 1500, 0));
		// Balance falls to 49000 while total assets stay 50300 (49000 + 300 frozen + 1000
		// invested). The 1000 principal still waiting can only come from the status "0" entry.
		assertTrue(waitUntil(() -> text(main, R.id.balance_TV).equals("¥49000.00"), 8000));
		assertEquals("¥50300.00", text(main, R.id.accountAsset_TV));
		assertEquals("5.00", text(main, R.id.lucre_TV));
		assertEquals("1000.00", text(main, R.id.allInvest_TV));
		assertEquals("1000.00", text(main, R.id.allWaitSourcePrice_TV));
		assertEquals("5.00", text(main, R.id.allWaitInterestPrice_TV));

		// Activities in the order of the menu grid's items; clicking item i must start menu[i].
		Class<?>[] menu = { TradingRecordListActivity.class, MainCreditorListActivity.class, MainTransMyListActivity.class,
				MainAccountListActivity.class, BankListActivity.class, MainHbactivity.class, MainDkqActivity.class, HtmlActivity.class,
				ExperiencActivity.class, LetterActivity.class, LoanActivity.class, MoreActivity.class };
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.menu_GV);
		for (int i = 0; i < menu.length; i++) {
			grid.performItemClick(null, i, i);
			// A one-element array lets the polling lambda hand the started intent back out.
			Intent[] got = new Intent[1];
			assertTrue(menu[i].getSimpleName(), waitUntil(() -> (got[0] = started(main)) != null, 8000));
			assertEquals(menu[i].getName(), got[0].getComponent().getClassName());
			// Item 7 opens HtmlActivity with a URL carrying the user's id.
			if (i == 7) assertTrue(got[0].getStringExtra("url").contains("/user/myExtendCode.action?userId="));
		}

		// With party false the user has no account on the third-party platform, so recharge raises
		// a popup instead. Its btn_2 opens the account-opening page in HtmlActivity.
		server.with(st -> st.byPhone(PHONE).party = false);
		click(main, R.id.recharge_LL);
		assertTrue(waitUntil(() -> AppDriver.popupText(R.id.tv_1).startsWith("充值需要在第三方托管平台上进行注册"), 8000));
		AppDriver.popup().getContentView().findViewById(R.id.btn_2).performClick();
		Intent open = started(main);
		assertEquals(HtmlActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getStringExtra("url").contains("/account/openAccount.action?userId="));
	}

	@Test
	public void topUpRecordsTheApplicationAndOpensTheUnpaidPaymentPage() {
		Activity main = myTab(u -> { });
		click(main, R.id.recharge_LL);
		Activity charge = next(8000);
		assertEquals("50000.00", text(charge, R.id.balance_TV));
		click(charge, R.id.save_BT);
		// An empty amount and "." both count as no amount, and 5 is under the 10 minimum.
		assertEquals("请先输入充值金额", toast());
		type(charge, R.id.charge_ET, ".");
		click(charge, R.id.save_BT);
		assertEquals("请先输入充值金额", toast());
		type(charge, R.id.charge_ET, "5");
		click(charge, R.id.save_BT);
		assertEquals("对不起,单笔最低充值金额为10元", toast());
		type(charge, R.id.charge_ET, "1000");
		// For 1000 the screen shows a fee of 2.00 and a total of 998.00, the amount less the fee.
		assertEquals("2.00", text(charge, R.id.poundage_TV));
		assertEquals("998.00", text(charge, R.id.total_TV));
		click(charge, R.id.save_BT);
		// Submitting opens the payment page in HtmlActivity under the top-up title, loading the
		// intent's url.
		Activity html = next(8000);
		assertEquals("充值", text(html, R.id.center));
		String url = html.getIntent().getStringExtra("url");
		assertEquals(url, shadowOf((WebView) html.findViewById(R.id.webview)).getLastLoadedUrl());
		// The server has recorded one application with status "0", retType my_charge and amount
		// 1000, and the URL ends with its id. The balance stays at 50000 because nothing has been
		// paid yet.
		State.User u = user();
		assertEquals(1, u.charges.size());
		State.Apply a = u.charges.get(0);
		assertTrue(url.endsWith("orderId=" + a.id));
		assertEquals("0", a.status);
		assertEquals("my_charge", a.retType);
		assertEquals(0, a.amount.compareTo(new BigDecimal("1000")));
		assertEquals(0, u.balance.compareTo(new BigDecimal("50000")));
	}

	@Test
	public void withdrawTakesSumAndFeeFromTheBalanceIntoFrozen() {
		Activity main = myTab(u -> { });
		click(main, R.id.cash_LL);
		// Without a card, withdraw only raises a popup saying a bank card must be bound.
		assertTrue(waitUntil(() -> AppDriver.popupText(R.id.tv_1).equals("提现需要绑定银行卡"), 8000));
		server.with(st -> {
			State.User u = st.byPhone(PHONE);
			// Adds a coupon worth 1 with range 500, valid from day 0 to day 30, and a bound card.
			State.Packet dk = new State.Packet();
			dk.id = st.id(); dk.amount = BigDecimal.ONE; dk.ranges = new BigDecimal("500");
			dk.startTime = State.day(0); dk.endTime = State.day(30);
			u.dks.add(dk);
			return card(st, u, "6222020200112233445");
		});
		click(main, R.id.cash_LL);
		Activity cash = next(8000);
		assertEquals("中国工商银行", text(cash, R.id.bankName_TV));
		// The card number is shown as its first and last 4 digits with the middle masked.
		assertEquals("6222 **** **** 3445", text(cash, R.id.number_TV));
		assertEquals("张三", text(cash, R.id.authName_TV));
		click(cash, R.id.save_BT);
		assertEquals("请输入提现金额", toast());
		// 50 is refused locally as too small. 60000 is refused as soon as it is typed, because it
		// exceeds the balance, and the field is cleared.
		type(cash, R.id.cash_ET, "50");
		click(cash, R.id.save_BT);
		assertEquals("提现金额大于100", toast());
		type(cash, R.id.cash_ET, "60000");
		assertEquals("帐户余额不足,请重新输入提现金额", toast());
		assertEquals("", text(cash, R.id.cash_ET));
		type(cash, R.id.cash_ET, "1000");
		// For 1000 the fee of 2.00 arrives asynchronously, and the total stays 1000.
		assertTrue(waitUntil(() -> text(cash, R.id.poundage_TV).equals("2.00"), 8000));
		assertEquals("1000", text(cash, R.id.total_TV));

		// The tip opens the withdrawal rules page.
		click(cash, R.id.cashTip_TV);
		assertTrue(started(cash).getStringExtra("url").endsWith("/static/withdrawRule.html"));

		// The coupon popup lists the one coupon; picking it lowers the fee from 2.00 to 1.00.
		click(cash, R.id.yh_TV);
		assertTrue(waitUntil(() -> AppDriver.popup().getContentView().findViewById(R.id.list_LV) != null, 8000));
		ListView coupons = (ListView) AppDriver.popup().getContentView().findViewById(R.id.list_LV);
		assertEquals(1, coupons.getAdapter().getCount());
		coupons.performItemClick(null, 0, 0);
		assertEquals("1.00", text(cash, R.id.poundage_TV));

		// Saving asks for the money password in a popup. A wrong one is refused by the server, and
		// PHONE's pay123456 submits the request.
		click(cash, R.id.save_BT);
		assertTrue(waitUntil(() -> AppDriver.popup().getContentView().findViewById(R.id.pwd_ET) != null, 8000));
		password("wrong999");
		assertTrue(waitUntil(() -> "提现密码错误".equals(toast()), 8000));
		click(cash, R.id.save_BT);
		password("pay123456");
		assertTrue(waitUntil(() -> "提现申请已提交，请耐心等待审核！".equals(toast()), 8000));
		// The balance drops by 1001 (1000 plus the 1.00 fee) to 48999, and the same 1001 goes into
		// frozen and into the first trade as expenditure. A letter is added and the coupon's state
		// becomes "2".
		assertTrue(waitUntil(() -> text(cash, R.id.balance_TV).equals("48999.00"), 8000));
		State.User u = user();
		assertEquals(0, u.balance.compareTo(new BigDecimal("48999")));
		assertEquals(0, u.frozen.compareTo(new BigDecimal("1001")));
		assertEquals(0, u.trades.get(0).expenditure.compareTo(new BigDecimal("1001")));
		assertEquals("提现申请已提交", u.letters.get(0).title);
		assertEquals("2", u.dks.get(0).state);
	}

	@Test
	public void bankCardsAreBoundListedEditedAndDeleted() {
		// An empty idCard makes the user unverified.
		Activity main = myTab(u -> u.idCard = "");
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.menu_GV);
		// A popup left over from opening the tab is dismissed first, so it cannot satisfy the
		// check that follows.
		if (AppDriver.popup() != null) AppDriver.popup().dismiss();
		// Item 4 is the card list. An unverified user gets only a popup, and nothing is started.
		grid.performItemClick(null, 4, 4);
		assertTrue(waitUntil(() -> AppDriver.popupText(R.id.tv_1).equals("您未身份认证"), 8000));
		assertEquals(null, started(main));
		server.with(st -> st.byPhone(PHONE).idCard = "11010519491231002X");
		grid.performItemClick(null, 4, 4);
		Activity list = next(8000);
		ListView cards = (ListView) list.findViewById(R.id.all_LV);
		// A verified user with no cards sees an empty list.
		assertEquals(0, cards.getAdapter().getCount());
		click(list, R.id.addbank_LL);
		// started(list) gives the intent the list tried to launch, and bankForm opens the card
		// form with it.
		Intent add = started(list);
		Activity bound = bankForm(add);
		// Opening the form stores the area data version in preferences.
		assertEquals(20160206, SharedPreferencesUtil.getAreaVersion(app));
		click(bound, R.id.save_BT);
		assertEquals("您未选择银行", toast());

		click(bound, R.id.selbank_RL);
		// Results do not travel between activities started by hand here, so the bank picker is
		// opened with the form's intent and its result is handed to the form through
		// receiveResult.
		Intent pick = started(bound);
		Activity banks = AppDriver.start(BankNameListActivity.class, pick);
		ListView names = ((PullToRefreshListView) banks.findViewById(R.id.all_LV)).getRefreshableView();
		// The picker lists 8 banks. Position 1 is saved as bankId "2", as the check further down
		// shows.
		assertTrue(waitUntil(() -> names.getAdapter().getCount() == 8, 8000));
		names.performItemClick(null, 1, 1);
		shadowOf(bound).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
		assertEquals("中国农业银行", text(bound, R.id.bankname_TV));
		// Turning the province wheel to index 2 and confirming fills the full province, city and
		// district text.
		click(bound, R.id.address_RL);
		((WheelView) AppDriver.popup().getContentView().findViewById(R.id.province_WC)).setCurrentItem(2);
		AppDriver.popup().getContentView().findViewById(R.id.sure_TV).performClick();
		assertEquals("江苏省南京市玄武区", text(bound, R.id.address_TV));
		click(bound, R.id.save_BT);
		// The branch is required. The server refuses the short number "6217 0000", and a full
		// number saves and finishes the form.
		assertEquals("请输入开户行支行", toast());
		type(bound, R.id.zhihang_ET, "玄武支行");
		type(bound, R.id.number_ET, "6217 0000");
		click(bound, R.id.save_BT);
		assertTrue(waitUntil(() -> "银行卡号格式不正确".equals(toast()), 8000));
		type(bound, R.id.number_ET, "6217000010001234567");
		click(bound, R.id.save_BT);
		assertTrue(waitUntil(bound::isFinishing, 8000));

		// An OK result on the list reloads the cards, and the row shows the masked number.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		assertTrue(waitUntil(() -> cards.getAdapter().getCount() == 1, 8000));
		View row = cards.getAdapter().getView(0, null, cards);
		assertEquals("6217 **** **** 4567", ((TextView) row.findViewById(R.id.number_TV)).getText().toString());
		cards.performItemClick(null, 0, 0);
		Activity edit = bankForm(started(list));
		assertEquals("江苏省南京市玄武区", text(edit, R.id.address_TV));
		// Only the branch changes. The province wheel is moved but cancelled, so the area stays as
		// it was.
		type(edit, R.id.zhihang_ET, "鼓楼支行");
		click(edit, R.id.address_RL);
		((WheelView) AppDriver.popup().getContentView().findViewById(R.id.province_WC)).setCurrentItem(3);
		AppDriver.popup().getContentView().findViewById(R.id.cancel_TV).performClick();
		click(edit, R.id.save_BT);
		assertTrue(waitUntil(edit::isFinishing, 8000));
		// The server keeps bank "2" and area "320102" from the first save, with the new branch
		// name.
		State.Card c = user().cards.get(0);
		assertEquals("2", c.bankId);
		assertEquals("320102", c.areaId);
		assertEquals("6217000010001234567", c.number);
		assertEquals("鼓楼支行", c.openingName);

		cards.performItemClick(null, 0, 0);
		Activity del = bankForm(started(list));
		// The right button plus the popup's btn_2 deletes the card on the server and finishes the
		// form.
		click(del, R.id.right);
		AppDriver.popup().getContentView().findViewById(R.id.btn_2).performClick();
		assertTrue(waitUntil(del::isFinishing, 8000));
		assertEquals(0, user().cards.size());

		// A card added straight into server state shows after the list reloads. A long press and
		// confirming deletes it from both the server and the list.
		server.with(st -> card(st, st.byPhone(PHONE), "6222000000001111"));
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		assertTrue(waitUntil(() -> cards.getAdapter().getCount() == 1, 8000));
		cards.getOnItemLongClickListener().onItemLongClick(cards, null, 0, 0);
		AppDriver.popup().getContentView().findViewById(R.id.btn_2).performClick();
		assertTrue(waitUntil(() -> user().cards.isEmpty() && cards.getAdapter().getCount() == 0, 8000));

		// a card in a district that the app's area list lacks: the picker opens at the list's first province
		AppDriver.settle();
		// A province-city entry is added to the seeded area JSON under "a". The card's areaId is
		// then set to that district, so the form can still name it.
		server.with(st -> {
			try {
				st.seed.getJSONObject("areas").getJSONObject("a").put("四川省-成都市", new JSONArray("[{\"name\": \"锦江区\", \"id\": \"510104\"}]"));
			} catch (JSONException e) {
				// The lambda cannot throw the checked JSONException, so it is rethrown as an
				// AssertionError that fails the test.
				throw new AssertionError(e);
			}
			// The assignment also serves as the lambda's return value for server.with.
			return card(st, st.byPhone(PHONE), "6222000000002222").areaId = "510104";
		});
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		assertTrue(waitUntil(() -> cards.getAdapter().getCount() == 1, 8000));
		cards.performItemClick(null, 0, 0);
		Activity far = bankForm(started(list));
		assertEquals("四川省成都市锦江区", text(far, R.id.address_TV));
		click(far, R.id.address_RL);
		AppDriver.popup().getContentView().findViewById(R.id.sure_TV).performClick();
		assertEquals("北京市市辖区东城区", text(far, R.id.address_TV));
	}

	/** The seeded verified user, logged in as LoginActivity stores it, on the my tab once its figures arrived. */
	private Activity myTab(Consumer<State.User> edit) {
		// AppDriver.login returns the server's user object. The edit runs inside server.with and
		// returns null, because with needs a result.
		State.User u = AppDriver.login(PHONE);
		server.with(st -> {
			edit.accept(u);
			return null;
		});
		// tab_type "2" opens the my tab, and the wait for the user name confirms the account
		// figures have loaded.
		Activity main = AppDriver.start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("tab_type", "2"));
		assertTrue(waitUntil(() -> text(main, R.id.userName_TV).equals(PHONE), 8000));
		AppDriver.settle();
		return main;
	}

	/**
	 * Builds one repayment entry from text so the amounts are exact BigDecimals.
	 */
	private static State.Repay repay(String status, String principal, String interest) {
		State.Repay p = new State.Repay();
		p.status = status; p.principal = new BigDecimal(principal); p.interest = new BigDecimal(interest);
		return p;
	}

	/**
	 * Adds a card with bank "1", area "110101" and a fixed branch to the user, and returns it so
	 * callers can change it.
	 */
	private static State.Card card(State st, State.User u, String number) {
		State.Card c = new State.Card();
		c.id = st.id(); c.bankId = "1"; c.areaId = "110101"; c.openingName = "东城支行"; c.number = number;
		u.cards.add(c);
		return c;
	}

	/**
	 * Reads the current server copy of PHONE's user.
	 */
	private State.User user() {
		return server.with(st -> st.byPhone(PHONE));
	}

	/** A bank card form started as the list starts it, once its identity and area data arrived. */
	private Activity bankForm(Intent intent) {
		// The form shows the verified name in username_ET only after the identity data arrives;
		// settle then lets pending work finish before the test goes on.
		Activity a = AppDriver.start(BoundBankActivity.class, intent);
		assertTrue(waitUntil(() -> text(a, R.id.username_ET).equals("张三"), 8000));
		AppDriver.settle();
		return a;
	}

	/**
	 * Fills the money-password popup and confirms with btn_2; the caller waits for the toast.
	 */
	private static void password(String pwd) {
		View v = AppDriver.popup().getContentView();
		((TextView) v.findViewById(R.id.pwd_ET)).setText(pwd);
		v.findViewById(R.id.btn_2).performClick();
	}
}
