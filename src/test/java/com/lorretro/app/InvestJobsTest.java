package com.lorretro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretro.app.util.ConstantValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.server.BackendServer;
import stubs.server.InvestApi;
import stubs.server.Reply;
import stubs.server.State;

/** Home, the invest list, a bid's detail, investing (red packet, coupon, experience), sxbao, buying a transfer. */
@RunWith(RobolectricTestRunner.class)
public class InvestJobsTest {
	/**
	 * INVESTOR is the user whose 50000.00 starting balance the asserts below rely on; OTHER is the
	 * transfer seller and the account sent to open one.
	 */
	private static final String INVESTOR = "13800000001", OTHER = "demo0001";
	private BackendServer server;

	@Before
	public void setUp() {
		// The reset runs before every test, so a balance or packet changed in one test does not
		// carry over into the next.
		server = AppDriver.freshServer();
	}

	@Test
	public void homeShowsBannersAndBidsOpensThemAndPullReloads() {
		String zq = transferOnSale();
		Activity main = AppDriver.start(MainActivity.class);
		ListView bids = (ListView) main.findViewById(R.id.bid_LV);
		int recommended = server.with(st -> (int) st.bids.stream().filter(b -> b.recommend).count());
		assertTrue(AppDriver.waitUntil(() -> bids.getAdapter() != null && bids.getAdapter().getCount() == recommended + 1, 8000));

		AdapterView<?> gallery = (AdapterView<?>) main.findViewById(R.id.ad_GV);
		assertEquals(3, gallery.getAdapter().getCount());
		// The banner at position 1 must open HtmlActivity with that banner's title and page.
		gallery.performItemClick(null, 1, 1);
		Intent html = started(main, HtmlActivity.class);
		assertEquals("善行宝开售", html.getStringExtra("text"));
		assertTrue(html.getStringExtra("url").endsWith("/static/banner2.html"));

		bids.performItemClick(null, 0, 0);
		Intent detail = started(main, DetailActivity.class);
		assertEquals("101", detail.getStringExtra("id"));
		assertEquals("home", detail.getStringExtra("from"));
		// The transfer row follows the recommended bids, at index recommended, and opens the
		// transfer detail with its id.
		bids.performItemClick(null, recommended, recommended);
		Intent trans = started(main, DetailTransActivity.class);
		assertEquals(zq, trans.getStringExtra("zqApplyId"));

		server.with(st -> st.bid("108").recommend = true);
		pullDown(main.findViewById(R.id.mreflushSV));
		assertTrue(AppDriver.waitUntil(() -> bids.getAdapter().getCount() == recommended + 2, 8000));
	}

	@Test
	public void investTabListsAllBidsByPagesAndOpensDetail() {
		Activity main = AppDriver.start(MainActivity.class);
		AppDriver.click(main, R.id.invest_IMG);
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.all_LV);
		ListView list = ptr.getRefreshableView();
		int all = server.with(st -> st.bids.size());
		// The first page holds 10 rows; a pull past the end loads the rest, and one more pull
		// finds no page left and only shows the toast.
		assertTrue(AppDriver.waitUntil(() -> rows(list) == 10, 8000));
		AppDriver.pull(ptr, true);
		assertTrue(AppDriver.waitUntil(() -> rows(list) == all, 8000));
		AppDriver.pull(ptr, true);
		assertEquals("已经是最后一页了", AppDriver.toast());

		list.performItemClick(null, list.getHeaderViewsCount() + 3, 3);
		Intent detail = started(main, DetailActivity.class);
		assertEquals(server.with(st -> st.bids.get(3).id), detail.getStringExtra("id"));
		assertEquals("investAll", detail.getStringExtra("from"));

		// Back from two bids' details (each pauses and resumes the tab), then an investment reported: one reload.
		for (int n = 0; n < 2; n++) {
			new Instrumentation().callActivityOnPause(main);
			new Instrumentation().callActivityOnResume(main);
		}
		// A reload starts again from the first page, so 10 rows after the wait means the list was
		// fetched afresh rather than extended.
		main.sendBroadcast(new Intent("investAll").putExtra("invsertsuc", true));
		AppDriver.waitUntil(() -> false, 3000);
		assertEquals(10, rows(list));
	}

	@Test
	public void detailShowsStatusAndSendsTheLoggedOutToLogin() {
		// With no login, bid 101 loads its page in the WebView, and the invest button leads to
		// LoginActivity with the type passed through.
		DetailActivity open = detail("101", "0");
		assertEquals("立即投资", AppDriver.text(open, R.id.detail_BTN));
		assertTrue(shadowOf((WebView) open.findViewById(R.id.content)).getLastLoadedUrl().endsWith("/financing/bid.action?id=101"));
		AppDriver.click(open, R.id.detail_BTN);
		Intent login = started(open, LoginActivity.class);
		assertEquals("0", login.getStringExtra("type"));

		// A full bid shows its status on a disabled button.
		DetailActivity full = detail("102", "0");
		assertEquals("已满标", AppDriver.text(full, R.id.detail_BTN));
		assertFalse(full.findViewById(R.id.detail_BTN).isEnabled());

		AppDriver.login(INVESTOR);
		// Type 2 switches both the loaded page and the status URL handed to InvestActivity to the
		// experience-bid actions.
		DetailActivity exp = detail("104", "2");
		assertTrue(shadowOf((WebView) exp.findViewById(R.id.content)).getLastLoadedUrl().endsWith("/financing/experienceBid.action?id=104"));
		AppDriver.click(exp, R.id.detail_BTN);
		Intent invest = started(exp, InvestActivity.class);
		assertEquals("2", invest.getStringExtra("type"));
		assertTrue(invest.getStringExtra("status_url").endsWith("/financing/experienceBidStatus.action?id=104"));
	}

	@Test
	public void investChecksTheSumThenTakesItFromTheBalance() {
		AppDriver.login(INVESTOR);
		InvestActivity a = invest("101", "0");
		assertEquals("50000.00元", AppDriver.text(a, R.id.balance_TV));
		// The checks run in this order: empty, below 100, then above the shown balance, each
		// answered with its own toast.
		AppDriver.click(a, R.id.invest_BT);
		assertEquals("金额不能为空!", AppDriver.toast());
		AppDriver.type(a, R.id.money_ET, "50");
		AppDriver.click(a, R.id.invest_BT);
		assertEquals("金额不能小于100元!", AppDriver.toast());
		AppDriver.type(a, R.id.money_ET, "60000");
		AppDriver.click(a, R.id.invest_BT);
		assertEquals("余额不足!", AppDriver.toast());

		AppDriver.type(a, R.id.money_ET, "1000");
		// Typing a sum updates the expected earnings; waiting until they leave 0.00 ensures the
		// screen has priced the 1000 before the tap.
		assertTrue(AppDriver.waitUntil(() -> !AppDriver.text(a, R.id.obtainPrice_TV).startsWith("0.00"), 5000));
		AppDriver.click(a, R.id.invest_BT);
		tapPopup("确定");
		State.User u = server.with(st -> st.byLoginName(INVESTOR));
		assertTrue(AppDriver.waitUntil(() -> server.with(st -> u.invests.size()) == 1, 5000));
		State.Invest inv = u.invests.get(0);
		assertEquals(State.m(inv.interest) + "元", AppDriver.text(a, R.id.obtainPrice_TV));
		assertEquals(6, inv.plan.size());
		assertEquals("49000.00", State.m(u.balance));
		assertEquals("36000.00", server.with(st -> State.m(st.bid("101").invested)));
		assertEquals("1000.00", State.m(u.trades.get(0).expenditure));
		assertEquals("投资成功", u.letters.get(0).title);
		tapPopup("继续投资");
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(a, R.id.balance_TV).equals("49000.00元"), 5000));
		assertEquals("", AppDriver.text(a, R.id.money_ET));
	}

	@Test
	public void investWithARedPacketAndACoupon() {
		AppDriver.login(INVESTOR);
		// The seed holds two red packets and one coupon: a 1000 investment can use the 20 packet
		// with range 1000 and the 10 coupon with range 500, but not the 50 packet that needs 5000,
		// which is why only one red packet is listed.
		State.Packet[] p = server.with(st -> {
			State.User u = st.byLoginName(INVESTOR);
			return new State.Packet[] { packet(st, u.hbs, "20", "1000"), packet(st, u.hbs, "50", "5000"), packet(st, u.dks, "10", "500") };
		});
		InvestActivity a = invest("101", "0");
		AppDriver.type(a, R.id.money_ET, "1000");
		// With packets on hand, the invest tap opens the red-packet chooser and then the coupon
		// chooser before the confirm pop-up appears.
		AppDriver.click(a, R.id.invest_BT);
		Activity hbSel = AppDriver.next(5000);
		assertTrue(hbSel instanceof HbSelActivity);
		ListView hbs = (ListView) hbSel.findViewById(R.id.all_LV);
		assertEquals(1, hbs.getAdapter().getCount());
		hbs.performItemClick(null, 0, 0);
		AppDriver.click(hbSel, R.id.invest_BT);
		Activity dkSel = AppDriver.next(5000);
		assertTrue(dkSel instanceof DkqSelActivity);
		((ListView) dkSel.findViewById(R.id.all_LV)).performItemClick(null, 0, 0);
		AppDriver.click(dkSel, R.id.invest_BT);
		tapPopup("确定");
		// The two chosen packets move to state 2 while the unchosen one stays at 1; 49030.00
		// equals 50000 − 1000 + 20 + 10.
		assertTrue(AppDriver.waitUntil(() -> server.with(st -> p[0].state).equals("2"), 5000));
		assertEquals("2", p[2].state);
		assertEquals("1", p[1].state);
		assertEquals("49030.00", server.with(st -> State.m(st.byLoginName(INVESTOR).balance)));
		assertTrue(AppDriver.texts(popupRoot()).contains("恭喜您已成功投资(示例贷-房产抵押A001),投资金额为￥1000元"));
		tapPopup("继续投资");
		Intent again = started(dkSel, InvestActivity.class);
		new Instrumentation().callActivityOnNewIntent(a, again); // singleTask: back to the open screen
		// The balance shown after coming back reflects both packets.
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(a, R.id.balance_TV).equals("49030.00元"), 5000));
	}

	@Test
	public void anUnopenedAccountIsSentToOpenOneAndRefused() {
		// Gives OTHER a phone, an ID card and a 5000 recharge, which is enough to pass the
		// screen's balance check on 1000.
		server.with(st -> {
			State.User u = st.byLoginName(OTHER);
			u.mobilePhone = "13900000002";
			u.idCard = "11010519491231002X";
			return u.trade(st, "充值", new BigDecimal("5000"), BigDecimal.ZERO, "账户充值");
		});
		AppDriver.login(OTHER);
		// Bid 103 is reserved-only, so the invest button says so and stays disabled.
		InvestActivity reserved = invest("103", "0");
		assertEquals("仅预约用户可投", AppDriver.text(reserved, R.id.invest_BT));
		assertFalse(reserved.findViewById(R.id.invest_BT).isEnabled());

		InvestActivity a = invest("101", "0");
		// Tapping recharge opens a prompt whose button loads this user's account-opening page in
		// HtmlActivity.
		AppDriver.click(a, R.id.charge_TV);
		tapPopup("去注册");
		Intent open = started(a, HtmlActivity.class);
		assertTrue(open.getStringExtra("url").contains("/account/openAccount.action?userId="));
		AppDriver.type(a, R.id.money_ET, "1000");
		AppDriver.click(a, R.id.invest_BT);
		tapPopup("确定");
		assertTrue(AppDriver.waitUntil(() -> "请先开通第三方托管账户".equals(AppDriver.toast()), 5000));
		assertEquals("5000.00", server.with(st -> State.m(st.byLoginName(OTHER).balance)));
	}

	@Test
	public void experienceBidIsPaidWithExperienceMoney() {
		// An experience bid pays from the experience sum, not the balance: the screen shows
		// 5000.00 and refuses 6000, and after 1000 only experience drops, to 4000, while the 50000
		// balance stays.
		server.with(st -> st.byLoginName(INVESTOR).experience = new BigDecimal("5000"));
		AppDriver.login(INVESTOR);
		InvestActivity a = invest("104", "2");
		assertEquals("5000.00元", AppDriver.text(a, R.id.balance_TV));
		AppDriver.type(a, R.id.money_ET, "6000");
		AppDriver.click(a, R.id.invest_BT);
		assertEquals("余额不足!", AppDriver.toast());
		AppDriver.type(a, R.id.money_ET, "1000");
		AppDriver.click(a, R.id.invest_BT);
		tapPopup("确定");
		State.User u = server.with(st -> st.byLoginName(INVESTOR));
		assertTrue(AppDriver.waitUntil(() -> server.with(st -> State.m(u.experience)).equals("4000.00"), 5000));
		// Kind 2 matches the type the screen was opened with.
		assertEquals("2", u.invests.get(0).kind);
		assertEquals("50000.00", State.m(u.balance));
		tapPopup("查看记录");
		started(a, BidRecordlistActivity.class);
	}

	@Test
	public void sxbaoChecksTheFormThenBuysTheChosenTerm() {
		AppDriver.login(INVESTOR);
		Activity a = open(DetailShanxingbaoActivity.class, "id", "201");
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(a, R.id.balance_TV).equals("剩余金额：770000.00"), 5000));
		// The form checks run in this order: empty amount, amount below the minimum, then no term
		// chosen.
		AppDriver.click(a, R.id.detail_BTN);
		assertEquals("购买金额不能为空！", AppDriver.toast());
		AppDriver.type(a, R.id.amount_ET, "50");
		AppDriver.click(a, R.id.detail_BTN);
		assertEquals("您的购买金额小于最低购买金额", AppDriver.toast());
		AppDriver.type(a, R.id.amount_ET, "1000");
		AppDriver.click(a, R.id.detail_BTN);
		assertEquals("购买期限不能为空", AppDriver.toast());

		// Tapping the term field opens a pop-up list of three terms; picking the second one prices
		// 1000 at ￥42.50.
		AppDriver.click(a, R.id.str_ET);
		ListView terms = (ListView) popupRoot().findViewById(R.id.content_LV);
		assertEquals(3, terms.getAdapter().getCount());
		terms.performItemClick(null, 1, 1);
		assertEquals("￥42.50", AppDriver.text(a, R.id.shouyi_TV));
		AppDriver.click(a, R.id.detail_BTN);
		// The purchase is recorded as kind 4, 1000 comes off the balance, and the product's sold
		// sum rises to 231000.00.
		tapPopup("确定");
		State.User u = server.with(st -> st.byLoginName(INVESTOR));
		assertTrue(AppDriver.waitUntil(() -> server.with(st -> u.invests.size()) == 1, 5000));
		assertEquals("4", u.invests.get(0).kind);
		assertEquals("49000.00", State.m(u.balance));
		assertEquals("231000.00", server.with(st -> State.m(st.sxbao.get(0).sold)));
		tapPopup("确定");
		started(a, MainCreditorListActivity.class);

		// Setting the second product's first term to 0.08125 checks rounding: 8.125% shows as
		// 8.13%, and changing the amount afterwards leaves the picked rate in place.
		server.with(st -> Reply.put(st.sxbao.get(1).configs.optJSONObject(0), "rate", "0.08125"));
		Activity stopped = open(DetailShanxingbaoActivity.class, "id", "202");
		// Product 202 is stopped, so its button is disabled, yet the term list and the rate
		// display still work.
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(stopped, R.id.detail_BTN).equals("已停售"), 5000));
		assertFalse(stopped.findViewById(R.id.detail_BTN).isEnabled());
		AppDriver.type(stopped, R.id.amount_ET, "1000");
		AppDriver.click(stopped, R.id.str_ET);
		((ListView) popupRoot().findViewById(R.id.content_LV)).performItemClick(null, 0, 0);
		assertEquals("善行宝二期6个月,6个月,年利率8.13%", AppDriver.text(stopped, R.id.str_ET));
		assertEquals("8.13%", AppDriver.text(stopped, R.id.rate_TV));
		AppDriver.type(stopped, R.id.amount_ET, "2000");
		assertEquals("8.13%", AppDriver.text(stopped, R.id.rate_TV));
	}

	@Test
	public void buyingATransferPaysTheSellerAndMovesTheRight() throws Exception {
		String zq = transferOnSale();
		AppDriver.login(OTHER);
		Activity own = open(TransInvestActivity.class, "zqApplyId", zq, "title", "x");
		AppDriver.click(own, R.id.invest_BT);
		tapPopup("确定");
		assertTrue(AppDriver.waitUntil(() -> "不能购买自己转让的债权".equals(AppDriver.toast()), 5000));

		AppDriver.login(INVESTOR);
		// a tap on the buy button while the stand-in is slow to send the details opens nothing
		CountDownLatch held = new CountDownLatch(1), slow = new CountDownLatch(1);
		new Thread(() -> server.with(st -> { held.countDown(); try { slow.await(); } catch (InterruptedException e) { } return null; })).start();
		held.await();
		Activity d = open(DetailTransActivity.class, "zqApplyId", zq);
		AppDriver.click(d, R.id.detail_BTN);
		assertEquals(null, AppDriver.started(d));
		slow.countDown();
		// Once released, the detail shows a price of 1950 for a 2000 holding over 6 periods, and
		// only then does the button open TransInvestActivity.
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(d, R.id.price_TV).equals("1950.00元"), 5000));
		assertEquals("2000.00元", AppDriver.text(d, R.id.holdPrice_TV));
		assertEquals("6", AppDriver.text(d, R.id.issueNum_TV));
		AppDriver.click(d, R.id.detail_BTN);
		Activity buy = AppDriver.next(5000);
		assertTrue(buy instanceof TransInvestActivity);
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(buy, R.id.balance_TV).equals("50000.00元"), 5000));
		AppDriver.click(buy, R.id.invest_BT);
		tapPopup("确定");
		// The wait ends when the transfer's status turns 1: the buyer has paid 1950 (50000 →
		// 48050), and the seller's 1940.25 equals 1950 less the 9.75 fee.
		State.Transfer t = server.with(st -> st.transfers.get(0));
		assertTrue(AppDriver.waitUntil(() -> server.with(st -> t.status).equals("1"), 5000));
		State.User buyer = server.with(st -> st.byLoginName(INVESTOR)), seller = server.with(st -> st.byLoginName(OTHER));
		assertEquals("48050.00", State.m(buyer.balance));
		assertEquals("1940.25", State.m(seller.balance));
		// The buyer now holds an investment of kind 1 with the holding's 6-entry plan, and the
		// seller receives a letter.
		assertEquals("1", buyer.invests.get(0).kind);
		assertEquals(6, buyer.invests.get(0).plan.size());
		assertEquals("债权转让成功", seller.letters.get(0).title);
		tapPopup("确定");
		Intent mine = started(buy, MainTransMyListActivity.class);
		// The last pop-up opens the user's transfer list with type 4.
		assertEquals(4, mine.getIntExtra("type", 0));
	}

	/**
	 * Opens InvestActivity with a status URL built from ConstantValue.APP_URI and waits until the
	 * title is filled, which marks the bid's details as loaded.
	 */
	private InvestActivity invest(String id, String type) {
		InvestActivity a = open(InvestActivity.class, "id", id, "type", type,
				"status_url", ConstantValue.APP_URI + "/financing/bidStatus.action?id=" + id);
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(a, R.id.title_TV).length() > 0, 5000));
		return a;
	}

	/**
	 * Builds a packet valid from today for 30 days and adds it to the given list (hbs for red
	 * packets, dks for coupons, as the test uses them); its id comes from st.id(), so it runs
	 * inside server.with on the live state.
	 */
	private static State.Packet packet(State st, List<State.Packet> to, String amount, String ranges) {
		State.Packet p = new State.Packet();
		p.id = st.id(); p.source = "2"; p.amount = new BigDecimal(amount); p.ranges = new BigDecimal(ranges);
		p.startTime = State.day(0); p.endTime = State.day(30);
		to.add(p);
		return p;
	}

	private DetailActivity detail(String id, String type) {
		DetailActivity a = open(DetailActivity.class, "id", id, "type", type, "from", "home");
		// Waits until the WebView has been given a URL, which the tests then read.
		assertTrue(AppDriver.waitUntil(() -> shadowOf((WebView) a.findViewById(R.id.content)).getLastLoadedUrl() != null, 5000));
		return a;
	}

	private static <T extends Activity> T open(Class<T> cls, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
		// the last key.
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return AppDriver.start(cls, i);
	}

	/** The screen a started next, checked to be cls. */
	private static Intent started(Activity a, Class<?> cls) {
		Intent i = AppDriver.started(a);
		// Compares class names because the intent carries only the component.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Logs a seeded user in as LoginActivity stores it. */
	/** The other user's holding in bid 106 (repaying), put up for transfer at 1950 of 2000; its id. */
	private String transferOnSale() {
		// Records OTHER's 2000 holding in bid 106 through InvestApi.record, then lists it as a
		// transfer at 1950 with a 9.75 fee; the 6 passed here is the plan length that the buyer
		// test later sees.
		return server.with(st -> {
			State.User seller = st.byLoginName(OTHER);
			State.Invest i = InvestApi.record(st, seller, "106", "0", st.bid("106").title, new BigDecimal("2000"),
					new BigDecimal("8"), 6, 180, "等额本息");
			State.Transfer t = new State.Transfer();
			t.id = st.id(); t.investId = i.id; t.bidId = "106"; t.sellerId = seller.userId;
			t.holdPrice = new BigDecimal("2000"); t.price = new BigDecimal("1950"); t.fee = new BigDecimal("9.75");
			st.transfers.add(t);
			return t.id;
		});
	}

	private static int rows(ListView list) {
		Adapter a = list.getAdapter();
		// A list with header views wraps its adapter, so the wrapped count is used to leave the
		// header rows out; a list with no adapter yet counts as 0.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a == null ? 0 : a.getCount();
	}

	/** Drags a finger down over the view, as a pull to refresh. */
	private static void pullDown(View v) {
		// Ten moves of 120 pixels each, starting at y 10, reach y 1210, where the finger lifts.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int k = 1; k <= 10; k++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 100, 10 + 120 * k, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 1210, 0));
		AppDriver.settle();
	}

	/** The windows on screen, the topmost first. */
	@SuppressWarnings("unchecked")
	private static List<View> windows() {
		try {
			// Reads the framework's private mViews list of window roots by reflection; the list is
			// copied into a new ArrayList before reversing, so the framework's own list stays as
			// it is.
			Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
			Field f = g.getClass().getDeclaredField("mViews");
			f.setAccessible(true);
			List<View> roots = new ArrayList<>((List<View>) f.get(g));
			Collections.reverse(roots);
			return roots;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The topmost pop-up window with buttons or a list. */
	private static View popupRoot() {
		// A window counts as a pop-up when it holds the btn_2 button or the content_LV list, and
		// the first one found is the topmost.
		for (View w : windows())
			if (w.findViewById(R.id.btn_2) != null || w.findViewById(R.id.content_LV) != null) return w;
		throw new AssertionError("no pop-up");
	}

	/** Taps the button with that text in the pop-up windows on screen (topmost first). */
	private static void tapPopup(String text) {
		// Searches the windows from the top down, so a button in the newest pop-up wins over a
		// button with the same text below it.
		for (View w : windows()) {
			View b = find(w, text);
			if (b != null) {
				b.performClick();
				AppDriver.settle();
				return;
			}
		}
		throw new AssertionError("no pop-up button " + text);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		// Only a visible, clickable TextView whose text equals the label matches, so plain labels
		// with the same words are skipped, and hidden subtrees are never searched.
		if (v instanceof TextView && v.isClickable() && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}
}
