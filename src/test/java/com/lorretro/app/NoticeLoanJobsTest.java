/*
 * Runs the app's letter, loan, More, update, notice and push screens under Robolectric against a
 * BackendServer that each test gets fresh from AppDriver. Tests change the server's state inside
 * server.with lambdas, drive views through AppDriver (start, click, pull, settle) and then wait on
 * adapter counts, toasts, pop-ups, started intents or the server's own records. Most waits poll
 * for up to 8000 ms, so a screen that never reaches the expected state fails its assertTrue rather
 * than hanging. The push test broadcasts JPush intents straight to the app and reads the
 * notification the receiver posts.
 */
package com.lorretro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.widget.SXApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import stubs.server.BackendServer;
import stubs.server.State;

/** Letters, loans, more, notices, push messages and the app update. */
@RunWith(RobolectricTestRunner.class)
public class NoticeLoanJobsTest {
	private BackendServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// A new server before every test, since tests add letters, loans and notices and change
		// balances and tokens, and these would leak into later tests.
		server = AppDriver.freshServer();
	}

	/** The seed user with money and a loan, logged in as LoginActivity stores it. */
	private void newerVersion() {
		// Sets the seed's version entry to versionCode "2". Before this call the More screen's
		// update check shows the up-to-date toast; after it the check starts ShangXing, and the
		// ShangXing splash offers a download.
		server.with(st -> {
			try {
				// JSONObject.put declares the checked JSONException, which a server.with lambda
				// cannot throw, so it is rethrown unchecked.
				return st.seed.getJSONObject("version").put("versionCode", "2");
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		});
	}

	private static ListView list(Activity a) {
		// all_LV is a PullToRefreshListView wrapper; its rows and adapter live on the inner
		// ListView that getRefreshableView returns.
		return ((PullToRefreshListView) a.findViewById(R.id.all_LV)).getRefreshableView();
	}

	private static boolean rows(ListView lv, int n) {
		// The count must equal n exactly, so a page that appends twice also times out and returns
		// false.
		return AppDriver.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n, 8000);
	}

	private static String row(ListView lv, int i, int id) {
		// Builds row i afresh with no view to recycle, so the texts come straight from the
		// adapter's current data.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	private static void tap(ListView lv, int i) {
		// The view argument is null and position and id are both i; settle lets the started screen
		// or request run before the caller checks it.
		lv.performItemClick(null, i, i);
		AppDriver.settle();
	}

	/** The content of the pop-up shown last. */
	private View popup() {
		PopupWindow p = AppDriver.popup();
		// Fails at once if no pop-up was shown or it is already dismissed.
		assertTrue(p != null && p.isShowing());
		return p.getContentView();
	}

	@Test
	public void lettersListThenDetailMarksRead() {
		State.User u = AppDriver.login("13800000001");
		State.Letter first = server.with(st -> u.letter(st, "投资成功", "您已成功投资1000元。"));
		server.with(st -> u.letter(st, "提现申请", "您的提现申请已受理。"));
		LetterActivity letters = AppDriver.start(LetterActivity.class);
		ListView lv = list(letters);
		assertTrue(rows(lv, 2));
		// Newest letter first: the second letter added is row 0.
		assertEquals("提现申请", row(lv, 0, R.id.title_TV));
		// one_TV shows the title's first character, here from the first letter's title.
		assertEquals("投", row(lv, 1, R.id.one_TV));
		tap(lv, 1);
		Activity detail = AppDriver.next(3000);
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(detail, R.id.content_TV).equals(first.content), 8000));
		assertEquals(first.sendTime, AppDriver.text(detail, R.id.time_TV));
		// Opening the detail marks the letter read on the server.
		assertTrue(server.with(st -> first.read));

		// With the token no longer valid, the list request makes the screen start LoginActivity
		// with type "0".
		server.with(st -> u.token = "expired");
		AppDriver.start(LetterActivity.class);
		assertTrue(AppDriver.waitUntil(() -> {
			Intent i = AppDriver.started(letters);
			return i != null && i.getComponent().getClassName().endsWith("LoginActivity") && "0".equals(i.getStringExtra("type"));
		}, 8000));
	}

	@Test
	public void loanSummaryAndApplicationRefusedWhilePending() {
		State.User u = AppDriver.login("13800000001");
		LoanActivity loan = AppDriver.start(LoanActivity.class);
		// The summary figures come from the seed user's loan once the request returns; the wait is
		// on the first of them.
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(loan, R.id.countMoney_TV).equals("4120.00元"), 8000));
		assertEquals("2060.00元", AppDriver.text(loan, R.id.repayMoney_TV));
		// label reads the text beside each figure, so these check that the fields are in the
		// expected rows.
		assertEquals("待还金额", label(loan, R.id.countMoney_TV));
		assertEquals("已还金额", label(loan, R.id.repayMoney_TV));
		assertEquals("0.00元", AppDriver.text(loan, R.id.overdueMoney_TV));
		assertEquals("2060.00元", AppDriver.text(loan, R.id.newRepayMoney_TV));

		AppDriver.click(loan, R.id.toloan_RL);
		// btn_1 of the application pop-up submits nothing: the user still has only the seed's
		// loan.
		popup().findViewById(R.id.btn_1).performClick();
		AppDriver.settle();
		assertEquals(1, (int) server.with(st -> u.loans.size()));
		AppDriver.click(loan, R.id.toloan_RL);
		popup().findViewById(R.id.btn_2).performClick();
		assertTrue(AppDriver.waitUntil(() -> AppDriver.popupText(R.id.tv_1).contains("提交成功"), 8000));
		// The new application is put first in the user's loans, with status "0", and a letter
		// about it is put first in the letters.
		assertEquals("0", server.with(st -> u.loans.get(0).status));
		assertEquals("借款申请已提交", server.with(st -> u.letters.get(0).title));

		AppDriver.click(loan, R.id.toloan_RL);
		popup().findViewById(R.id.btn_2).performClick();
		// A third try while the application is still pending is refused with a toast, and no loan
		// is added.
		assertTrue(AppDriver.waitUntil(() -> "您已有借款申请正在审核中，请耐心等待".equals(AppDriver.toast()), 8000));
		assertEquals(2, (int) server.with(st -> u.loans.size()));
	}

	@Test
	public void loanListDetailAndPaymentFromBalance() {
		State.User u = AppDriver.login("13800000001");
		LoanActivity loan = AppDriver.start(LoanActivity.class);
		AppDriver.click(loan, R.id.loan_RL);
		Activity main = AppDriver.next(3000);
		assertTrue(main instanceof MainLoanActivity);
		ListView lv = list(main);
		// The loan list shows only the seed loan; value_4 "1/3" tracks its three-instalment plan.
		assertTrue(rows(lv, 1));
		assertEquals("个人消费借款A001", row(lv, 0, R.id.title_TV));
		assertEquals("1/3", row(lv, 0, R.id.value_4));
		tap(lv, 0);
		Activity detail = AppDriver.next(3000);
		ListView plan = (ListView) detail.findViewById(R.id.all_LV);
		assertTrue(rows(plan, 3));
		// The first instalment is already paid, so its pay button is hidden.
		assertEquals(View.INVISIBLE, plan.getAdapter().getView(0, null, plan).findViewById(R.id.pay_TV).getVisibility());

		// Paying the third instalment while the second is unpaid is refused with the
		// keep-the-order toast.
		plan.getAdapter().getView(2, null, plan).findViewById(R.id.pay_TV).performClick();
		popup().findViewById(R.id.btn_1).performClick();
		assertTrue(AppDriver.waitUntil(() -> "请按期数顺序还款".equals(AppDriver.toast()), 8000));

		// With a balance of 100.00 the second instalment cannot be covered.
		server.with(st -> u.balance = new BigDecimal("100.00"));
		plan.getAdapter().getView(1, null, plan).findViewById(R.id.pay_TV).performClick();
		popup().findViewById(R.id.btn_1).performClick();
		assertTrue(AppDriver.waitUntil(() -> "账户余额不足，请先充值".equals(AppDriver.toast()), 8000));

		server.with(st -> u.balance = new BigDecimal("5000.00"));
		plan.getAdapter().getView(1, null, plan).findViewById(R.id.pay_TV).performClick();
		popup().findViewById(R.id.btn_1).performClick();
		assertTrue(AppDriver.waitUntil(() -> AppDriver.popupText(R.id.tv_1).contains("还款成功"), 8000));
		// 5000.00 − 2940.00 = 2060.00, the amount of the second instalment.
		assertEquals("2940.00", server.with(st -> State.m(u.balance)));
		assertEquals("还款", server.with(st -> u.trades.get(0).type));
		// btn_2 of the success pop-up closes it, and the plan reloads with row 1 paid and still
		// three rows.
		popup().findViewById(R.id.btn_2).performClick();
		assertTrue(AppDriver.waitUntil(() -> plan.getAdapter().getCount() == 3
				&& row(plan, 1, R.id.status_TV).equals("已还款"), 8000));
		LoanActivity after = AppDriver.start(LoanActivity.class);
		// Due falls from 4120.00 to 2060.00 and repaid rises from 2060.00 to 4120.00, both by the
		// one instalment just paid.
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(after, R.id.countMoney_TV).equals("2060.00元"), 8000));
		assertEquals("4120.00元", AppDriver.text(after, R.id.repayMoney_TV));
	}

	@Test
	public void loanListPullWhenLoggedOutEndsAndAReturnReloadsFromPageOne() {
		// Built with no login stored, so setup itself starts LoginActivity.
		ActivityController<MainLoanActivity> c = Robolectric.buildActivity(MainLoanActivity.class).setup();
		AppDriver.settle();
		MainLoanActivity main = c.get();
		assertEquals(LoginActivity.class.getName(), AppDriver.started(main).getComponent().getClassName());
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.all_LV);
		AppDriver.pull(ptr, false);
		assertEquals(LoginActivity.class.getName(), AppDriver.started(main).getComponent().getClassName());
		// A pull while logged out starts login again and ends the refresh instead of leaving it
		// spinning.
		assertFalse(ptr.isRefreshing());

		State.User u = AppDriver.login("13800000001");
		server.with(st -> {
			// Ten loans plus the seed's one make eleven: a full page of 10 and a second page of
			// one.
			for (int k = 0; k < 10; k++) {
				State.Loan l = new State.Loan();
				l.id = st.id(); l.title = "借款申请" + l.id;
				u.loans.add(l);
			}
			return null;
		});
		AppDriver.pull(ptr, false);
		ListView lv = list(main);
		assertTrue(rows(lv, 10));
		AppDriver.pull(ptr, true);
		// Pull-up appends page two's single row.
		assertTrue(rows(lv, 11));
		// the user leaves and comes back after logging in again as the same user, which sets isResume
		SXApplication.isResume = true;
		c.pause().resume();
		// After the resume with isResume set the list reloads from page one, replacing the 11 rows
		// with 10.
		assertTrue(rows(lv, 10));
		AppDriver.settle();
		// Checked again after settle so that a second load appending page two would be caught.
		assertEquals(10, lv.getAdapter().getCount());
	}

	/** The label shown beside a figure's field. */
	private static String label(Activity a, int id) {
		// Takes the first child of the figure's parent view as its label, so the layout must keep
		// the label first in that group.
		return ((TextView) ((ViewGroup) a.findViewById(id).getParent()).getChildAt(0)).getText().toString();
	}

	@Test
	public void moreFromFrontAndMyWithItsRows() {
		// tab_type "2" picks the tab that holds more_TV and, once logged in, the menu grid.
		Intent tab = new Intent(app, MainActivity.class).putExtra("tab_type", "2");
		MainActivity front = AppDriver.start(MainActivity.class, tab);
		AppDriver.click(front, R.id.more_TV);
		Activity more = AppDriver.next(3000);
		assertTrue(more instanceof MoreActivity);
		assertEquals("1.0", AppDriver.text(more, R.id.versionName_TV));
		AppDriver.click(more, R.id.about_RL);
		assertTrue(AppDriver.next(3000) instanceof GuideActivity);
		AppDriver.click(more, R.id.share_RL);
		assertNotNull(popup().findViewById(R.id.wechat));
		AppDriver.click(more, R.id.update_RL);
		assertTrue(AppDriver.waitUntil(() -> "已经是最新版本".equals(AppDriver.toast()), 8000));
		newerVersion();
		AppDriver.click(more, R.id.update_RL);
		assertTrue(AppDriver.waitUntil(() -> {
			Intent i = AppDriver.started(more);
			// With a newer version on the server, the update row starts the ShangXing splash,
			// which handles the download.
			return i != null && i.getComponent().getClassName().endsWith("ShangXing");
		}, 8000));

		AppDriver.login("13800000001");
		MainActivity my = AppDriver.start(MainActivity.class, tab);
		AdapterView<?> menu = (AdapterView<?>) my.findViewById(R.id.menu_GV);
		// Position 11 of the logged-in menu grid opens More too.
		menu.performItemClick(null, 11, 11);
		assertTrue(AppDriver.next(3000) instanceof MoreActivity);
	}

	@Test
	public void updateDownloadsIntoDownloadPathAndRefusesUnsignedFile() throws Exception {
		newerVersion();
		// Mounted external storage with registered StatFs figures, so the download's storage
		// checks see a mounted card with free blocks instead of none.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// The download directory must exist before the file is written into it.
		new File(ConstantValue.DOWNLOAD_PATH).mkdirs();
		ShangXing splash = AppDriver.start(ShangXing.class);
		assertTrue(AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File apk = new File(ConstantValue.DOWNLOAD_PATH + "shanxing.apk");
		// Waits for a second dialog to replace the offer, and for the APK to hold bytes; 15000 ms
		// leaves room for the download.
		assertTrue(AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && apk.length() > 0, 15000));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(done).getMessage().toString().contains("下载完成"));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		// The downloaded file fails the check: it is deleted, the splash finishes and no install
		// intent is started.
		assertEquals("安装文件校验失败", AppDriver.toast());
		assertFalse(apk.exists());
		assertTrue(splash.isFinishing());
		Intent i = AppDriver.started(splash);
		assertTrue(i == null || !Intent.ACTION_VIEW.equals(i.getAction()));
	}

	@Test
	public void noticesPageRefreshAndOpenByJtype() {
		for (int n = 0; n < 7; n++) {
			// Map.of gives an immutable map, so the fields go into a HashMap that the second group
			// is added to.
			Map<String, String> m = new HashMap<>(Map.of("id", "50" + n, "title", "公告" + n, "jtype", "1", "jumpModule", "0", "sendType", "1"));
			m.putAll(Map.of("createId", "1", "createTime", "2016-03-01 10:00:00", "content", "内容" + n));
			server.with(st -> st.seed.optJSONArray("notices").put(new JSONObject(m)));
		}
		MainActivity main = AppDriver.start(MainActivity.class);
		AppDriver.click(main, R.id.msg_IMG);
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.all_LV);
		ListView lv = ptr.getRefreshableView();
		assertTrue(rows(lv, 10));
		AppDriver.pull(ptr, true);
		// Ten rows then twelve: the seed holds five notices besides the seven added, so page two
		// has two rows.
		assertTrue(rows(lv, 12));
		AppDriver.pull(ptr, true);
		assertTrue(AppDriver.waitUntil(() -> "已经是最后一页了".equals(AppDriver.toast()), 3000));
		AppDriver.pull(ptr, false);
		// A pull-down reloads page one, and the seed's first notice is at the top again.
		assertTrue(rows(lv, 10));
		assertEquals("平台系统升级公告", row(lv, 0, R.id.title_TV));

		// Per row: the started class suffix, the extra to read and the ending its value must have;
		// endsWith lets the HTML row's full URL match on its last part.
		String[][] expect = { { "DetailGonggaoActivity", "id", "401" }, { "DetailActivity", "id", "101" },
				{ "DetailShanxingbaoActivity", "id", "201" }, { "DetailActivity", "type", "2" }, { "HtmlActivity", "url", "notice405.html" } };
		for (int n = 0; n < expect.length; n++) {
			tap(lv, n);
			Intent i = AppDriver.started(main);
			assertTrue(i.getComponent().getClassName().endsWith(expect[n][0]));
			assertTrue(i.getStringExtra(expect[n][1]).endsWith(expect[n][2]));
			if (n == 0) {
				// Only the first row's detail is opened, to check it loads that notice's content.
				Activity detail = AppDriver.start(DetailGonggaoActivity.class, i);
				assertTrue(AppDriver.waitUntil(() -> AppDriver.text(detail, R.id.content_TV).startsWith("平台将于3月12日"), 8000));
			}
		}
		AppDriver.start(DetailGonggaoActivity.class, new Intent(app, DetailGonggaoActivity.class).putExtra("id", "999"));
		// An id the server does not know gives the not-found toast.
		assertTrue(AppDriver.waitUntil(() -> "公告不存在".equals(AppDriver.toast()), 8000));
	}

	private void push(String action, String extra) {
		// Carries the package as category and the JPush extras title, message, extra JSON,
		// registration id and connection flag; settle lets the receiver handle it.
		app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_TITLE, "站内信")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "您有一封新的站内信").putExtra(JPushInterface.EXTRA_EXTRA, extra)
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-1").putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true));
		AppDriver.settle();
	}

	@Test
	public void pushMessagesShowNotificationAndOpenTheirScreen() {
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"jtype\":\"2\",\"jumpModule\":\"6\",\"letterId\":\"77\"}");
		// The receiver posts under id 101 with the view_custom layout, and the content intent
		// opens the letter whose id the extra JSON names.
		Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
		assertEquals(R.layout.view_custom, note.contentView.getLayoutId());
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(LetterDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("77", open.getStringExtra("id"));
		State.User u = AppDriver.login("13800000001");
		AppDriver.start(LetterDetailActivity.class, open);
		// Letter 77 does not exist for this user, so its detail shows the not-found toast.
		assertTrue(AppDriver.waitUntil(() -> "站内信不存在".equals(AppDriver.toast()), 8000));
		State.Letter second = server.with(st -> u.letter(st, "还款提醒", "您的借款将于明日到期。"));
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"jtype\":\"2\",\"jumpModule\":\"6\",\"letterId\":\"" + second.id + "\"}");
		// The second push reuses id 101, replacing the first notification; its intent carries the
		// new letter's id.
		note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
		Activity shown = AppDriver.start(LetterDetailActivity.class, shadowOf(note.contentIntent).getSavedIntent());
		assertTrue(AppDriver.waitUntil(() -> AppDriver.text(shown, R.id.content_TV).equals(second.content), 8000));

		// Opening a notification with jtype "1" starts the notice detail with the given id.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"jtype\":\"1\",\"id\":\"401\"}");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailGonggaoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("401", started.getStringExtra("id"));
		// Extra text that is not JSON falls back to MainActivity on tab "0".
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "not json");
		started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("0", started.getStringExtra("tab_type"));

		push(JPushInterface.ACTION_REGISTRATION_ID, "");
		push(JPushInterface.ACTION_CONNECTION_CHANGE, "");
		// Registration and connection-change broadcasts start no screen.
		assertTrue(shadowOf(app).getNextStartedActivity() == null);
	}
}
