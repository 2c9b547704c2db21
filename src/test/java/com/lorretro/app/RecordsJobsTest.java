/*
 * Tests the screens opened from the My menu (trading records, balance, creditor rights, transfers,
 * payback accounts, red packets, vouchers, experience money and the promotion page) under
 * Robolectric against a fresh BackendServer per test. Helpers seed the server through server.with:
 * invest adds a six-instalment holding, packets adds one red packet or voucher in each state.
 * Tests then open a screen, wait on adapter counts and row texts, and move through tabs, pager
 * swipes, pull-ups and detail screens. Several tests set SXApplication.isResume before a pause and
 * resume (directly or through returnAfterSignIn) and check that the shown page reloads from its
 * first page rather than appending.
 */
package com.lorretro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretro.app.widget.SXApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import stubs.server.BackendServer;
import stubs.server.State;

/** Records and holdings, each from the My menu through its screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {
	private BackendServer server;

	@Before
	public void setUp() {
		// A new server per test, as each test adds users, trades, holdings and packets.
		server = AppDriver.freshServer();
	}

	@Test
	public void myMenuOpensRecordScreensAndPromotionPage() throws Exception {
		State.User u = AppDriver.login("13800000001");
		server.with(st -> {
			State.User f = new State.User();
			// The friend's referrerId is this user, which is what the promotion page counts and
			// shows.
			f.userId = st.id(); f.loginName = f.mobilePhone = "13900000002"; f.referrerId = u.userId;
			return st.users.put(f.userId, f);
		});
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab_type", "2");
		Activity main = AppDriver.start(MainActivity.class, tab);
		AdapterView<?> menu = (AdapterView<?>) main.findViewById(R.id.menu_GV);
		Class<?>[] screens = { TradingRecordListActivity.class, MainCreditorListActivity.class, MainTransMyListActivity.class,
				MainAccountListActivity.class, null, MainHbactivity.class, MainDkqActivity.class, HtmlActivity.class, ExperiencActivity.class };
		Intent html = null;
		for (int p = 0; p < screens.length; p++) {
			if (screens[p] == null) continue;
			menu.performItemClick(null, p, p);
			Intent i = AppDriver.started(main);
			assertEquals(screens[p].getName(), i.getComponent().getClassName());
			// Position 7's intent is kept to open the promotion page below.
			if (p == 7) html = i;
		}
		// The promotion page of this user, with the friend who registered with the code
		Activity page = AppDriver.start(HtmlActivity.class, html);
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url.endsWith("/user/myExtendCode.action?userId=" + u.userId + "&token=" + u.token));
		// Fetches the loaded URL over java.net.URL to read the page the server returns for it.
		String body = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// The friend's 13900000002 is shown masked as its first three and last four digits.
		assertTrue(body.contains(u.extendCode) && body.contains("139****0002") && body.contains("已邀请好友：1 人"));
	}

	@Test
	public void tradingRecordsPageOnOpenDetailAndNewUserSeesNone() throws Exception {
		State.User u = AppDriver.login("13800000001");
		server.with(st -> {
			// Eleven trades, each with income zero and expenditure 100, one more than a 10-row
			// page.
			for (int k = 1; k <= 11; k++) st.users.get(u.userId).trade(st, "投资", BigDecimal.ZERO, new BigDecimal(100), "投资第" + k + "笔");
			return null;
		});
		Activity a = AppDriver.start(TradingRecordListActivity.class);
		ListView lv = list(a.findViewById(R.id.all_LV));
		assertTrue(AppDriver.waitUntil(() -> lv.getAdapter().getCount() == 10, 5000));
		// Row 0 is the newest trade, with its expenditure shown negative.
		assertEquals(Arrays.asList("投资", u.trades.get(0).createTime, "-100.00"), row(lv, 0));
		// page 2 fails once on the stand-in (a server error); the next pull-up asks for page 2 again
		State.Trade broken = u.trades.get(10);
		// Keeps the income so it can be put back; with it null, serving page two fails and the
		// screen shows the server-error toast.
		BigDecimal income = server.with(st -> { BigDecimal b = broken.income; broken.income = null; return b; });
		AppDriver.pull((PullToRefreshListView) a.findViewById(R.id.all_LV), true);
		assertTrue(AppDriver.waitUntil(() -> "服务器返回错误".equals(AppDriver.toast()), 5000));
		server.with(st -> broken.income = income);
		// Pull-up asks for page two again once the trade is restored.
		AppDriver.pull((PullToRefreshListView) a.findViewById(R.id.all_LV), true);
		assertTrue(AppDriver.waitUntil(() -> lv.getAdapter().getCount() == 12, 5000));
		// Row 11 is the only income row, the seed user's +50000.00.
		assertEquals("+50000.00", row(lv, 11).get(2));
		AppDriver.pull((PullToRefreshListView) a.findViewById(R.id.all_LV), true);
		// A third pull-up finds no page three.
		assertEquals("已经是最后一页了", AppDriver.toast());
		clickRow(lv, 0);
		Activity d = AppDriver.next(3000);
		// 50000.00 − 11 × 100.00 = 48900.00, the balance after the newest trade.
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(d, R.id.balance_TV).equals("48900.00"), 5000));
		assertEquals("100.00", AppDriver.text(d, R.id.expenditure_TV));
		assertEquals("投资第11笔", AppDriver.text(d, R.id.remark_TV));
		assertEquals("投资", AppDriver.text(d, R.id.type_TV));

		AppDriver.login("demo0001");
		Activity none = AppDriver.start(TradingRecordListActivity.class);
		// A user with no trades sees the no-data view and an empty list.
		assertTrue(AppDriver.waitUntil(() -> none.findViewById(R.id.nodata_TV).getVisibility() == View.VISIBLE, 5000));
		assertEquals(0, list(none.findViewById(R.id.all_LV)).getAdapter().getCount());
	}

	@Test
	public void balanceAndPaymentsSumHoldingsAndStaleLoginAsksToLogIn() {
		State.User u = AppDriver.login("13800000001");
		// One holding in bid 106 with its first two instalments paid.
		invest(u, "106", "0", 2);
		Activity a = AppDriver.start(BalancePaymentsListActivity.class);
		ListView lv = list(a.findViewById(R.id.all_LV));
		assertTrue(AppDriver.waitUntil(() -> lv.getAdapter().getCount() == 8, 5000));
		String[] want = { "6000", "50000.00", "100.00", "0.00", "4000.00", "6000.00", "200.00", "54000.00" };
		// The second text of each of the eight rows, compared in order.
		for (int k = 0; k < 8; k++) assertEquals(want[k], row(lv, k).get(1));
		returnAfterSignIn(a);
		// The reload after returnAfterSignIn replaces the rows; the count stays 8 instead of
		// doubling.
		assertEquals(8, lv.getAdapter().getCount());

		// With the stored token stale, opening the screen starts LoginActivity with type "0".
		server.with(st -> st.users.get(u.userId).token = "stale");
		Activity b = AppDriver.start(BalancePaymentsListActivity.class);
		Intent i = AppDriver.started(b);
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("0", i.getStringExtra("type"));
	}

	@Test
	public void creditorRightsByTabThenDetailLinksToTheBid() {
		State.User u = AppDriver.login("13800000001");
		// The holding in 106 with two paid instalments is on the repaying tab; the one in 101 with
		// none paid is on the raising tab.
		State.Invest held = invest(u, "106", "0", 2);
		invest(u, "101", "0", 0);
		MainCreditorListActivity a = AppDriver.start(MainCreditorListActivity.class);
		ListView repaying = list(page(a, 0));
		assertTrue(AppDriver.waitUntil(() -> repaying.getAdapter().getCount() == 1, 5000));
		// Earned 100.00 is two paid instalments of 50 interest each.
		assertEquals(Arrays.asList(held.title, held.time, "债权编号：" + held.id, "原始投资金额：6000.00元", "已赚金额：100.00元"), row(repaying, 0));
		AppDriver.click(a, R.id.type2_TV);
		ListView raising = list(page(a, 1));
		assertTrue(AppDriver.waitUntil(() -> raising.getAdapter().getCount() == 1, 5000));
		assertEquals("标编号：101", row(raising, 0).get(2));

		clickRow(repaying, 0);
		Activity d = AppDriver.next(3000);
		ListView rows = list(d.findViewById(R.id.all_LV));
		assertTrue(AppDriver.waitUntil(() -> rows.getAdapter().getCount() == 7, 5000));
		returnAfterSignIn(d);
		assertEquals(7, rows.getAdapter().getCount());
		// 4200.00 is the four unpaid instalments of 1000 + 50.
		assertEquals(Arrays.asList("待收本息", "4200.00"), row(rows, 4));
		assertEquals(Arrays.asList("状态", "回款中"), row(rows, 6));
		// Row 0 of the detail opens the bid, so its intent names bid 106.
		clickRow(rows, 0);
		Intent bid = AppDriver.started(d);
		assertEquals(DetailActivity.class.getName(), bid.getComponent().getClassName());
		assertEquals("106", bid.getStringExtra("id"));
	}

	@Test
	public void creditorRightsOpenAfterReLoginRestartAtPageOneAndRefreshTheSwipedPage() {
		State.User u = AppDriver.login("13800000001");
		// Eleven holdings, to give page one 10 rows and page two one.
		for (int k = 0; k < 11; k++) invest(u, "106", "0", 0);
		// Set before setup, so the first load after create also starts at page one.
		SXApplication.isResume = true; // the same user logged back in before opening the screen
		ActivityController<MainCreditorListActivity> c = Robolectric.buildActivity(MainCreditorListActivity.class).setup();
		MainCreditorListActivity a = c.get();
		ListView holding = list(page(a, 0));
		assertTrue(AppDriver.waitUntil(() -> holding.getAdapter().getCount() == 10, 5000));
		AppDriver.pull((PullToRefreshListView) page(a, 0), true);
		assertTrue(AppDriver.waitUntil(() -> holding.getAdapter().getCount() == 11, 5000));
		AppDriver.click(a, R.id.type2_TV);
		AppDriver.click(a, R.id.type1_TV);
		// Tapping away and back reloads page one, dropping the appended row.
		assertTrue(AppDriver.waitUntil(() -> holding.getAdapter().getCount() == 10, 5000));

		swipe(a);
		ListView raising = list(page(a, 1));
		// Stopped while page 1 is shown; the holding added in 101 appears only through the reload
		// on restart.
		c.pause().stop();
		invest(u, "101", "0", 0);
		SXApplication.isResume = true;
		c.restart().resume();
		// The page the swipe left shown is reloaded, not only page 0.
		assertTrue(AppDriver.waitUntil(() -> raising.getAdapter().getCount() == 1, 5000));
	}

	@Test
	public void transferPutsRightUpAfterConfirmationAndCancelTakesItBack() throws Exception {
		State.User u = AppDriver.login("13800000001");
		State.Invest held = invest(u, "106", "0", 2);
		MainTransMyListActivity a = AppDriver.start(MainTransMyListActivity.class);
		AppDriver.click(a, R.id.type2_TV);
		ListView able = list(page(a, 1));
		assertTrue(AppDriver.waitUntil(() -> able.getAdapter().getCount() == 1, 5000));
		assertEquals(Arrays.asList(held.title, "借款期限", "6个月", "待收本息", "4200.00"), row(able, 0));
		clickRow(able, 0);
		Activity d = AppDriver.next(3000);
		// tip5 shows 4000.00, the four unpaid instalments' principal of 1000 each.
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(d, R.id.tip5_Value_TV).equals("4000.00"), 5000));
		AppDriver.click(d, R.id.detail_BTN);
		View w = popup();
		w.findViewById(R.id.btn_2).performClick();
		// The empty price is refused without a wait, so this check is made before any request is
		// sent.
		assertEquals("转让价格不能为空!", AppDriver.toast());
		((EditText) w.findViewById(R.id.price_ET)).setText("4100");
		w.findViewById(R.id.btn_2).performClick();
		// A price above the right's value is refused, and no transfer is stored.
		assertTrue(AppDriver.waitUntil(() -> "转让价格不能高于债权价值4000.00元".equals(AppDriver.toast()), 5000));
		assertTrue(server.with(st -> st.transfers.isEmpty()));
		((EditText) w.findViewById(R.id.price_ET)).setText("3900");
		w.findViewById(R.id.btn_2).performClick();
		assertTrue(AppDriver.waitUntil(() -> !server.with(st -> st.transfers.isEmpty()), 5000));
		State.Transfer t = server.with(st -> st.transfers.get(0));
		// The transfer holds status "0", price 3900 and holdPrice 4000; 19.50 is 0.5% of 3900.
		assertEquals(Arrays.asList("0", held.id, "3900", "4000", "19.50"),
				Arrays.asList(t.status, t.investId, t.price.toPlainString(), t.holdPrice.toPlainString(), t.fee.toPlainString()));
		AppDriver.settle();
		// btn_2 of the confirmation pop-up closes the detail screen.
		popup().findViewById(R.id.btn_2).performClick();
		assertTrue(d.isFinishing());

		AppDriver.click(a, R.id.type1_TV);
		ListView selling = list(page(a, 0));
		assertTrue(AppDriver.waitUntil(() -> selling.getAdapter().getCount() == 1, 5000));
		clickRow(selling, 0);
		Activity c = AppDriver.next(3000);
		// The selling tab's detail shows the asked price, 3900.00.
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(c, R.id.tip4_Value_TV).equals("3900.00"), 5000));
		AppDriver.click(c, R.id.detail_BTN);
		popup().findViewById(R.id.btn_2).performClick();
		// Cancelling sets the stored transfer's status to "2" and finishes the screen.
		assertTrue(AppDriver.waitUntil(() -> server.with(st -> t.status.equals("2")), 5000));
		assertTrue(AppDriver.waitUntil(c::isFinishing, 5000));
	}

	@Test
	public void myTransfersReloadTheShownPageFromItsFirstPage() {
		State.User u = AppDriver.login("13800000001");
		// Eleven transferable holdings: a full page and one more.
		for (int k = 0; k < 11; k++) invest(u, "106", "0", 2);
		ActivityController<MainTransMyListActivity> c = Robolectric.buildActivity(MainTransMyListActivity.class).setup();
		AppDriver.settle();
		MainTransMyListActivity a = c.get();
		ViewPager vp = (ViewPager) a.findViewById(R.id.info_VP);
		// setCurrentItem moves the pager without the tab tap, so the page change alone must load
		// page 1.
		vp.setCurrentItem(1); // a swipe, not a tab tap
		AppDriver.settle();
		ListView able = list(page(a, 1));
		assertTrue(AppDriver.waitUntil(() -> able.getAdapter().getCount() == 10, 5000));
		AppDriver.pull((PullToRefreshListView) page(a, 1), true);
		assertTrue(AppDriver.waitUntil(() -> able.getAdapter().getCount() == 11, 5000));
		vp.setCurrentItem(2);
		AppDriver.settle();
		vp.setCurrentItem(1);
		// Leaving page 1 and coming back reloads it from page one, so the count falls back to 10.
		assertTrue(AppDriver.waitUntil(() -> able.getAdapter().getCount() == 10, 5000));
		AppDriver.settle();
		assertEquals(10, able.getAdapter().getCount());

		// the user leaves and comes back after logging in again as the same user, which sets isResume
		State.Invest newer = invest(u, "107", "0", 2);
		SXApplication.isResume = true;
		c.pause().resume();
		assertTrue(AppDriver.waitUntil(() -> able.getAdapter().getCount() > 0 && row(able, 0).get(0).equals(newer.title), 5000));
	}

	@Test
	public void paybackAccountsListDueAndPaidInstalments() {
		State.User u = AppDriver.login("13800000001");
		State.Invest held = invest(u, "106", "0", 2);
		MainAccountListActivity a = AppDriver.start(MainAccountListActivity.class);
		ListView due = list(page(a, 0));
		// Four rows: instalments 3 to 6 of the holding, as two are paid.
		assertTrue(AppDriver.waitUntil(() -> due.getAdapter().getCount() == 4, 5000));
		// Row 0 is instalment 3, due 1000 + 50 = 1050.00.
		assertEquals(Arrays.asList(held.title + "  第3期", "应收日期", held.plan.get(2).shouldDate, "应收金额(元)", "1050.00"), row(due, 0));
		AppDriver.click(a, R.id.seltype2_TV);
		ListView paid = list(page(a, 1));
		assertTrue(AppDriver.waitUntil(() -> paid.getAdapter().getCount() == 2, 5000));
		clickRow(due, 1);
		Activity d = AppDriver.next(3000);
		// Due row 1 is instalment 4.
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(d, R.id.issue_TV).equals("4"), 5000));
		assertEquals("孙**", AppDriver.text(d, R.id.jkrLoginName_TV));
		assertEquals("本息", AppDriver.text(d, R.id.typeMx_TV));
		assertEquals("待收", AppDriver.text(d, R.id.status_TV));
		assertEquals("1050.00", AppDriver.text(d, R.id.amount_TV));
	}

	@Test
	public void paybackAccountsOpenAfterReLoginRestartAtPageOneAndRefreshTheSwipedPage() {
		State.User u = AppDriver.login("13800000001");
		// Two holdings with nothing paid give twelve due instalments: 10 on page one, 2 on page
		// two.
		invest(u, "106", "0", 0);
		State.Invest held = invest(u, "106", "0", 0);
		SXApplication.isResume = true; // the same user logged back in before opening the screen
		ActivityController<MainAccountListActivity> c = Robolectric.buildActivity(MainAccountListActivity.class).setup();
		MainAccountListActivity a = c.get();
		ListView due = list(page(a, 0));
		assertTrue(AppDriver.waitUntil(() -> due.getAdapter().getCount() == 10, 5000));
		AppDriver.pull((PullToRefreshListView) page(a, 0), true);
		assertTrue(AppDriver.waitUntil(() -> due.getAdapter().getCount() == 12, 5000));
		AppDriver.click(a, R.id.seltype2_TV);
		AppDriver.click(a, R.id.seltype1_TV);
		assertTrue(AppDriver.waitUntil(() -> due.getAdapter().getCount() == 10, 5000));

		swipe(a);
		ListView paid = list(page(a, 1));
		c.pause().stop();
		server.with(st -> {
			// The first instalment of the second holding is marked paid while the screen is
			// stopped, so only the reload brings it to the paid page.
			held.plan.get(0).status = "1";
			return held.plan.get(0).paidTime = State.now();
		});
		SXApplication.isResume = true;
		c.restart().resume();
		assertTrue(AppDriver.waitUntil(() -> paid.getAdapter().getCount() == 1, 5000));
	}

	@Test
	public void redPacketsByStateWithUnusedCountAndDetail() {
		State.User u = AppDriver.login("13800000001");
		// One red packet each usable, used on bid 106 and expired.
		packets(u, true);
		MainHbactivity a = AppDriver.start(MainHbactivity.class);
		ListView usable = list(page(a, 0));
		assertTrue(AppDriver.waitUntil(() -> usable.getAdapter().getCount() == 1, 5000));
		// The usable tab's title carries the usable count.
		assertEquals("未使用(1)", AppDriver.text(a, R.id.type1_TV));
		AppDriver.click(a, R.id.type3_TV);
		ListView expired = list(page(a, 2));
		assertTrue(AppDriver.waitUntil(() -> expired.getAdapter().getCount() == 1, 5000));
		AppDriver.click(a, R.id.type2_TV);
		ListView used = list(page(a, 1));
		assertTrue(AppDriver.waitUntil(() -> used.getAdapter().getCount() == 1, 5000));
		// The first three texts: amount, source and the least investment it applies to.
		assertEquals(Arrays.asList("¥50", "来源：注册", "起投金额：5000元"), row(used, 0).subList(0, 3));
		clickRow(used, 0);
		Activity d = AppDriver.next(3000);
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(d, R.id.state_TV).equals("已使用"), 5000));
		assertEquals("50.00", AppDriver.text(d, R.id.amount_TV));
		assertTrue(AppDriver.text(d, R.id.content_TV).contains("用于投资（106）"));
	}

	@Test
	public void redPacketsOpenAfterReLoginRestartAtPageOneAndRefreshTheSwipedPage() {
		State.User u = AppDriver.login("13800000001");
		server.with(st -> {
			for (int k = 0; k < 11; k++) {
				State.Packet p = new State.Packet();
				// Eleven usable red packets, valid from 40 days ago to 30 days ahead.
				p.id = st.id(); p.source = "2"; p.amount = new BigDecimal("50"); p.ranges = new BigDecimal("5000");
				p.startTime = State.day(-40); p.endTime = State.day(30);
				u.hbs.add(p);
			}
			return null;
		});
		SXApplication.isResume = true; // the same user logged back in before opening the screen
		ActivityController<MainHbactivity> c = Robolectric.buildActivity(MainHbactivity.class).setup();
		MainHbactivity a = c.get();
		ListView usable = list(page(a, 0));
		assertTrue(AppDriver.waitUntil(() -> usable.getAdapter().getCount() == 10, 5000));
		AppDriver.pull((PullToRefreshListView) page(a, 0), true);
		assertTrue(AppDriver.waitUntil(() -> usable.getAdapter().getCount() == 11, 5000));
		AppDriver.click(a, R.id.type2_TV);
		AppDriver.click(a, R.id.type1_TV);
		assertTrue(AppDriver.waitUntil(() -> usable.getAdapter().getCount() == 10, 5000));

		swipe(a);
		ListView used = list(page(a, 1));
		c.pause().stop();
		// The first packet is marked used while the screen is stopped, so the used page gains it
		// only through the reload.
		server.with(st -> u.hbs.get(0).state = "2");
		SXApplication.isResume = true;
		c.restart().resume();
		assertTrue(AppDriver.waitUntil(() -> used.getAdapter().getCount() == 1, 5000));
	}

	@Test
	public void couponsByStateAndDetail() {
		State.User u = AppDriver.login("13800000001");
		// One voucher each usable, used and expired.
		packets(u, false);
		MainDkqActivity a = AppDriver.start(MainDkqActivity.class);
		ListView usable = list(page(a, 0));
		assertTrue(AppDriver.waitUntil(() -> usable.getAdapter().getCount() == 1, 5000));
		AppDriver.click(a, R.id.type3_TV);
		ListView expired = list(page(a, 2));
		assertTrue(AppDriver.waitUntil(() -> expired.getAdapter().getCount() == 1, 5000));
		clickRow(usable, 0);
		Activity d = AppDriver.next(3000);
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(d, R.id.state_TV).equals("未使用"), 5000));
		assertEquals("提现抵扣券", AppDriver.text(d, R.id.type_TV));
		// This voucher's validity shows as permanent.
		assertEquals("永久有效", AppDriver.text(d, R.id.qixian_TV));
		assertEquals("20.00", AppDriver.text(d, R.id.amount_TV));
	}

	@Test
	public void couponPagesReloadTheShownPageFromItsFirstPage() {
		State.User u = AppDriver.login("13800000001");
		packets(u, false);
		// Ten more usable vouchers, eleven in all with the one from packets.
		server.with(st -> {
			for (int k = 0; k < 10; k++) {
				State.Packet p = new State.Packet();
				p.id = st.id(); p.source = "2"; p.type = "2"; p.amount = new BigDecimal("20"); p.ranges = new BigDecimal("5000");
				p.startTime = State.day(-40); p.endTime = State.day(30);
				u.dks.add(p);
			}
			return null;
		});
		ActivityController<MainDkqActivity> c = Robolectric.buildActivity(MainDkqActivity.class).setup();
		AppDriver.settle();
		MainDkqActivity a = c.get();
		ViewPager vp = (ViewPager) a.findViewById(R.id.info_VP);
		ListView usable = list(page(a, 0));
		assertTrue(AppDriver.waitUntil(() -> usable.getAdapter().getCount() == 10, 5000));
		AppDriver.pull((PullToRefreshListView) page(a, 0), true);
		assertTrue(AppDriver.waitUntil(() -> usable.getAdapter().getCount() == 11, 5000));
		vp.setCurrentItem(1); // swipes, not tab taps
		AppDriver.settle();
		vp.setCurrentItem(0);
		// Swiping away and back reloads the usable page, so the count falls back to 10.
		assertTrue(AppDriver.waitUntil(() -> usable.getAdapter().getCount() == 10, 5000));
		AppDriver.settle();
		assertEquals(10, usable.getAdapter().getCount());

		vp.setCurrentItem(1);
		AppDriver.settle();
		vp.setCurrentItem(2);
		ListView expired = list(page(a, 2));
		assertTrue(AppDriver.waitUntil(() -> expired.getAdapter().getCount() == 1, 5000));
		// a voucher expires; the user leaves and comes back after logging in again as the same user (isResume)
		server.with(st -> { u.dks.get(3).type = "1"; u.dks.get(3).endTime = State.day(-1); return null; });
		SXApplication.isResume = true;
		c.pause().resume();
		// The expired page, shown when the screen paused, reloads and now holds two.
		assertTrue(AppDriver.waitUntil(() -> expired.getAdapter().getCount() == 2, 5000));
	}

	@Test
	public void experienceMoneyAccountSourcesAndBidRecords() {
		State.User u = AppDriver.login("13800000001");
		// The holding's 6000 is what experienceUsed is set to, giving 6000.00 used beside 2000.00
		// unused.
		State.Invest exp = invest(u, "104", "2", 0);
		server.with(st -> {
			State.Exp e = new State.Exp();
			e.source = "注册赠送"; e.money = new BigDecimal("8000");
			u.exps.add(e);
			u.experience = new BigDecimal("2000"); u.experienceUsed = exp.amount;
			return null;
		});
		Activity a = AppDriver.start(ExperiencActivity.class);
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(a, R.id.unuser_TV).equals("2000.00元"), 5000));
		assertEquals("6000.00元", AppDriver.text(a, R.id.usered_TV));
		AppDriver.click(a, R.id.source_RL);
		Activity s = AppDriver.next(3000);
		ListView sources = list(s.findViewById(R.id.all_LV));
		assertTrue(AppDriver.waitUntil(() -> sources.getAdapter().getCount() == 1, 5000));
		assertEquals(Arrays.asList("注册赠送", u.exps.get(0).operateTime, "8000.00元"), row(sources, 0));
		// Ten more such holdings give eleven bid records: 10 on page one and one on page two.
		for (int k = 0; k < 10; k++) invest(u, "104", "2", 0);
		AppDriver.click(a, R.id.bidRecord_RL);
		Activity b = AppDriver.next(3000);
		ListView bids = list(b.findViewById(R.id.all_LV));
		assertTrue(AppDriver.waitUntil(() -> bids.getAdapter().getCount() == 10, 5000));
		// Repayment time is the last instalment's day, plan index 5.
		assertEquals(Arrays.asList(exp.title, "投资金额：6000.00元", "收益：300.00元", "还款时间：" + exp.plan.get(5).shouldDate), row(bids, 0));
		AppDriver.pull((PullToRefreshListView) b.findViewById(R.id.all_LV), true);
		assertTrue(AppDriver.waitUntil(() -> bids.getAdapter().getCount() == 11, 5000));
		returnAfterSignIn(b);
		// After the return, the bid records reload from page one, back to 10 rows.
		assertEquals(10, bids.getAdapter().getCount());
	}

	/** Logs the user in as LoginActivity stores a login, with a fresh token on the stand-in. */
	/** 6000 in a bid of kind, six monthly instalments of 1000 + 50 interest, the first `paid` of them paid. */
	private State.Invest invest(State.User u, String bidId, String kind, int paid) {
		// Each instalment falls due on day(30 × (k − paid)); with paid 2, instalment 1 is 30 days
		// back, 2 is today and 3 is 30 days ahead. Paid ones get status "1" and a paid time on
		// their due day. The holding is put first in the user's list, so newer holdings list
		// first.
		return server.with(st -> {
			State.Bid b = st.bid(bidId);
			State.Invest i = new State.Invest();
			i.id = st.id(); i.bidId = bidId; i.kind = kind; i.title = b.title; i.rate = b.rate; i.months = 6;
			i.amount = new BigDecimal("6000"); i.interest = new BigDecimal("300");
			for (int k = 1; k <= 6; k++) {
				State.Repay p = new State.Repay();
				p.id = st.id(); p.issue = k; p.shouldDate = State.day(30 * (k - paid)); p.principal = new BigDecimal("1000");
				p.interest = new BigDecimal("50");
				if (k <= paid) { p.status = "1"; p.paidTime = p.shouldDate + " 10:00:00"; }
				i.plan.add(p);
			}
			u.invests.add(0, i);
			return i;
		});
	}

	/** Red packets (hb) or vouchers: one usable, one used on bid 106, one past its end day. */
	private void packets(State.User u, boolean hb) {
		server.with(st -> {
			// Added in the order expired, used, usable; the expired one ends yesterday and the
			// used one records bid 106 and the time of use.
			for (String state : new String[] { "3", "2", "1" }) {
				State.Packet p = new State.Packet();
				p.id = st.id(); p.source = "2"; p.type = hb ? "1" : "2"; p.amount = new BigDecimal(hb ? "50" : "20");
				p.ranges = new BigDecimal("5000"); p.startTime = State.day(-40); p.endTime = State.day(state.equals("3") ? -1 : 30);
				p.content = "注册赠送";
				if (state.equals("2")) { p.state = "2"; p.usedBid = "106"; p.usedTime = State.now(); }
				// An expired voucher takes type "1" instead of "2".
				if (!hb && state.equals("3")) { p.type = "1"; }
				(hb ? u.hbs : u.dks).add(p);
			}
			return null;
		});
	}

	/** The same user signs in again over the screen (LoginActivity sets isResume) and comes back to it; its reload is done. */
	private static void returnAfterSignIn(Activity a) {
		// Set before the pause and resume, as LoginActivity sets it, so the resume reloads.
		SXApplication.isResume = true;
		Instrumentation in = new Instrumentation();
		// Calls the lifecycle hooks on the same activity, so the views and adapter being checked
		// stay the same.
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
		// Waits until BaseActivity.isPulling clears, so the reload has finished before counts are
		// read.
		assertTrue(AppDriver.waitUntil(() -> !((BaseActivity) a).isPulling, 5000));
	}

	/** The list of the pager's page i (its fragment's view). */
	private static View page(Activity a, int i) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.info_VP);
		// getItem must return the fragment whose view is already created, since getView is null
		// otherwise.
		return ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(i).getView().findViewById(R.id.all_LV);
	}

	/** A finger swipes the pager from right to left, to the next page, and lets go: no tab is tapped. */
	private static void swipe(Activity a) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.info_VP);
		int from = vp.getCurrentItem();
		float w = vp.getWidth(), y = vp.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down at 90% of the width, twenty moves of 4% every 10 ms to 10%, then up at 210 ms: a
		// leftward drag of 80% of the width.
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int n = 1; n <= 20; n++) {
			vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * n, MotionEvent.ACTION_MOVE, w * (0.9f - 0.04f * n), y, 0));
		}
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		AppDriver.settle();
		// The pager must advance exactly one page.
		assertEquals(from + 1, vp.getCurrentItem());
	}

	private static ListView list(View ptr) {
		return ((PullToRefreshListView) ptr).getRefreshableView();
	}

	/** The texts of row i as the screen's adapter draws it. */
	private static List<String> row(ListView lv, int i) {
		// AppDriver.texts gathers the texts of a freshly built row view.
		return AppDriver.texts(lv.getAdapter().getView(i, null, lv));
	}

	private static void clickRow(ListView lv, int i) {
		// Passes the built row view as the clicked view, so code that reads it gets the row.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		AppDriver.settle();
	}

	/** The content of the pop-up the screen showed last. */
	private static View popup() {
		// Unlike the checks in the other tests, this does not check that the pop-up is still
		// showing.
		return AppDriver.popup().getContentView();
	}
}
