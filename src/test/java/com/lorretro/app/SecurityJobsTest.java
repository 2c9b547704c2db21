/*
 * Drives the app's account-security screens under Robolectric and checks toasts, view text and the
 * server's stored state after each step. Each test opens an activity with AppDriver.start, types
 * and clicks, then picks up the activity that was started with next(timeout). Answers that depend
 * on a server reply are polled with waitUntil, while checks the app makes before sending anything
 * are asserted right after the click. setUp takes a server from AppDriver.freshServer before every
 * test, and server.with reads or edits its State. safetyCentre opens the safety centre and waits
 * for the verification status, and draw replays a finger path on the gesture lock.
 */
package com.lorretro.app;

import static com.lorretro.app.AppDriver.click;
import static com.lorretro.app.AppDriver.next;
import static com.lorretro.app.AppDriver.start;
import static com.lorretro.app.AppDriver.text;
import static com.lorretro.app.AppDriver.toast;
import static com.lorretro.app.AppDriver.type;
import static com.lorretro.app.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.lorretro.app.util.Login;
import com.lorretro.app.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.server.BackendServer;
import stubs.server.State;

/** Register, log in and out, forgotten and changed passwords, gesture lock, safety centre, phone, real name, money password. */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {
	/**
	 * PHONE is a seeded account: it logs in with abc123456 and registration refuses it as taken.
	 * NEW_PHONE has no account, so it is the number that registers and gets bound, and
	 * forgot-password refuses it as unregistered.
	 */
	private static final String PHONE = "13800000001", NEW_PHONE = "13900000002";
	private BackendServer server;
	/**
	 * Application context used to build intents and to read the login and preference state the app
	 * writes.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Every test needs the server in place before it starts its first activity.
		server = AppDriver.freshServer();
	}

	@Test
	public void registerChecksFieldsRefusesTakenPhoneAndWrongCodeThenLogsInAndOpensTerms() {
		// tab_type "2" opens MainActivity on the tab whose header shows the login/register title
		// while no one is logged in.
		Activity front = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("tab_type", "2"));
		assertEquals("登录注册", text(front, R.id.center));
		click(front, R.id.reg_TV);
		Activity reg = next(3000);
		// The terms link is checked first, while the register form is still empty. The asserted
		// URL shows the terms page is built from server.ip().
		click(reg, R.id.query_TV);
		Activity terms = next(3000);
		assertEquals(server.ip() + "/term/ZCXY.html", shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());

		// Checks on the code button run in a fixed order before any request: empty phone, then
		// phone format (7 digits fails), then empty password.
		click(reg, R.id.getCode_BT);
		assertEquals("手机号码不能为空", toast());
		type(reg, R.id.phone_ET, "1380000");
		click(reg, R.id.getCode_BT);
		assertEquals("手机号码格式不正确", toast());
		type(reg, R.id.phone_ET, PHONE);
		click(reg, R.id.getCode_BT);
		assertEquals("密码不能为空", toast());
		type(reg, R.id.pwd_ET, "secret123");
		click(reg, R.id.getCode_BT);
		// Only a well-formed request reaches the server, which answers that PHONE is already
		// registered; that reply is asynchronous, hence waitUntil.
		assertTrue(waitUntil(() -> "该手机号已注册".equals(toast()), 8000));
		type(reg, R.id.phone_ET, NEW_PHONE);
		// Register with an empty code field is refused locally, before any code has been
		// requested.
		click(reg, R.id.reg_BT);
		assertEquals("验证码不能为空", toast());
		click(reg, R.id.getCode_BT);
		// smsCode returns the code the server issued for a number, so a non-null value means the
		// code request arrived.
		assertTrue(waitUntil(() -> server.smsCode(NEW_PHONE) != null, 8000));
		// Prefixing "x" to the real code gives one the server must reject.
		type(reg, R.id.code1_ET, "x" + server.smsCode(NEW_PHONE));
		click(reg, R.id.reg_BT);
		assertTrue(waitUntil(() -> "验证码错误".equals(toast()), 8000));
		type(reg, R.id.code1_ET, server.smsCode(NEW_PHONE));
		click(reg, R.id.reg_BT);
		// A correct code registers and logs in at once, landing on MainActivity's my tab headed
		// "我的财富" with the new number as user name.
		Activity my = next(8000);
		assertEquals("我的财富", text(my, R.id.center));
		assertTrue(waitUntil(() -> text(my, R.id.userName_TV).equals(NEW_PHONE), 8000));
		assertTrue(Login.isLogin(app));
	}

	@Test
	public void loginRefusesBadInputAndWrongPasswordSetsAliasShowsMyTabAndLogoutShowsFrontAgain() {
		Activity front = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("tab_type", "2"));
		// Login checks, in order: empty account, account length 6 to 20 ("demo" has 4 characters,
		// "demo0001" has 8), empty password, and then the server's password check.
		click(front, R.id.login_TV);
		Activity login = next(3000);
		click(login, R.id.login_BT);
		assertEquals("账号不能为空", toast());
		type(login, R.id.userName_ET, "demo");
		click(login, R.id.login_BT);
		assertEquals("账号不能小于6位大于20位", toast());
		type(login, R.id.userName_ET, "demo0001");
		click(login, R.id.login_BT);
		assertEquals("密码不能为空", toast());
		type(login, R.id.pwd_ET, "wrong123");
		click(login, R.id.login_BT);
		assertTrue(waitUntil(() -> "密码错误".equals(toast()), 8000));
		// A phone number is accepted as the account name.
		type(login, R.id.userName_ET, PHONE);
		type(login, R.id.pwd_ET, "abc123456");
		click(login, R.id.login_BT);
		Activity my = next(8000);
		assertEquals(MainActivity.class, my.getClass());
		assertTrue(waitUntil(() -> text(my, R.id.userName_TV).equals(PHONE), 8000));
		// A successful login writes the phone as push alias in the "jpush_stub" preferences and
		// flags it through SharedPreferencesUtil.getisAs.
		assertEquals(PHONE, app.getSharedPreferences("jpush_stub", 0).getString("alias", ""));
		assertTrue(SharedPreferencesUtil.getisAs(app, PHONE));

		// Logout from the account info screen finishes that screen, clears the login, returns the
		// my tab to its logged-out header and empties the token on the server.
		click(my, R.id.Login_RL);
		Activity info = next(3000);
		click(info, R.id.loginout_BT);
		assertTrue(waitUntil(() -> info.isFinishing(), 8000));
		assertFalse(Login.isLogin(app));
		assertEquals("登录注册", text(my, R.id.center));
		assertTrue(my.findViewById(R.id.login_TV).isShown());
		assertEquals("", server.with(st -> st.byPhone(PHONE).token));
	}

	@Test
	public void forgotPasswordChecksPhoneCodeAndPasswordsThenOnlyTheNewPasswordLogsIn() {
		// LoginActivity is opened directly with type "1" so the same instance can be reused for
		// the login checks at the end.
		Activity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("type", "1"));
		click(login, R.id.forgetpwd_TV);
		Activity forget = next(3000);
		// Next without a phone is refused locally. A code request for NEW_PHONE is refused by the
		// server because the number has no account.
		click(forget, R.id.next_BT);
		assertEquals("手机号码不能为空", toast());
		type(forget, R.id.phone_ET, NEW_PHONE);
		click(forget, R.id.getcode_BT);
		assertTrue(waitUntil(() -> "该手机号未注册".equals(toast()), 8000));
		type(forget, R.id.phone_ET, PHONE);
		click(forget, R.id.next_BT);
		assertEquals("验证码不能为空", toast());
		click(forget, R.id.getcode_BT);
		assertTrue(waitUntil(() -> "获取验证码成功".equals(toast()), 8000));
		// A code of "x" passes the local empty check and fails on the server.
		type(forget, R.id.code_ET, "x");
		click(forget, R.id.next_BT);
		assertTrue(waitUntil(() -> "验证码错误".equals(toast()), 8000));
		type(forget, R.id.code_ET, server.smsCode(PHONE));
		click(forget, R.id.next_BT);
		// The second step wants the new password twice; an empty or mismatched pair is refused
		// before any request.
		Activity two = next(8000);
		click(two, R.id.next_BT);
		assertEquals("新登录密码不能为空", toast());
		type(two, R.id.pwd_ET, "newpass1");
		type(two, R.id.pwd1_ET, "newpass2");
		click(two, R.id.next_BT);
		assertEquals("两次输入密码不一致", toast());
		type(two, R.id.pwd1_ET, "newpass1");
		click(two, R.id.next_BT);
		// The third step reports success in the text of its button.
		Activity done = next(8000);
		assertEquals("找回密码成功", text(done, R.id.next_BT));

		// Back on the first login screen, the old password now fails and only the new one logs in,
		// which shows the reset changed the password stored on the server.
		type(login, R.id.userName_ET, PHONE);
		type(login, R.id.pwd_ET, "abc123456");
		click(login, R.id.login_BT);
		assertTrue(waitUntil(() -> "密码错误".equals(toast()), 8000));
		type(login, R.id.pwd_ET, "newpass1");
		click(login, R.id.login_BT);
		assertEquals(MainActivity.class, next(8000).getClass());
	}

	@Test
	public void changeLoginPasswordChecksFieldsAndTheOldPassword() {
		// AppDriver.login signs PHONE in without going through the UI. safetyCentre then waits
		// until PHONE shows as verified.
		AppDriver.login(PHONE);
		Activity info = safetyCentre("已认证");
		click(info, R.id.pwd_RL);
		Activity edit = next(3000);
		assertEquals(PHONE, text(edit, R.id.phone_TV));
		// The empty old password is caught first. The mismatched confirmation is caught next, even
		// though the old password is wrong, so the pair is compared before the server checks the
		// old password.
		click(edit, R.id.save_BT);
		assertEquals("原登录密码不能为空", toast());
		type(edit, R.id.oldpwd_ET, "wrong123");
		type(edit, R.id.pwd_ET, "newpass1");
		type(edit, R.id.pwd1_ET, "newpass2");
		click(edit, R.id.save_BT);
		assertEquals("两次输入密码不一致", toast());
		type(edit, R.id.pwd1_ET, "newpass1");
		click(edit, R.id.save_BT);
		assertTrue(waitUntil(() -> "原登录密码错误".equals(toast()), 8000));
		type(edit, R.id.oldpwd_ET, "abc123456");
		click(edit, R.id.save_BT);
		assertTrue(waitUntil(() -> "修改登录密码成功".equals(toast()), 8000));
		// On success the edit screen finishes itself, and the server stores the new password as
		// typed.
		assertTrue(edit.isFinishing());
		assertEquals("newpass1", server.with(st -> st.byPhone(PHONE).password));
	}

	@Test
	public void gestureLockIsCreatedTwiceAskedOnReturnRefusesWrongLocksAfterFiveAndForgetLogsOut() {
		// Turning the gesture lock on before logging in makes login lead to the screen that
		// creates a pattern.
		SharedPreferencesUtil.setisMM(app, true);
		Activity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("type", "1"));
		type(login, R.id.userName_ET, PHONE);
		type(login, R.id.pwd_ET, "abc123456");
		click(login, R.id.login_BT);
		Activity lock = next(8000);
		assertEquals("创建手势密码", text(lock, R.id.tip_TV));
		// Three cells are refused as shorter than 4, and the tip goes back to the create prompt
		// after a delay.
		draw(lock, 0, 1, 2);
		assertEquals("手势密码长度不能小于4", text(lock, R.id.tip_TV));
		assertTrue(waitUntil(() -> text(lock, R.id.tip_TV).equals("创建手势密码"), 3000));
		// 0,1,2,5 is the top row followed by the middle right cell. The first draw asks for a
		// repeat, a different pattern is refused, and a matching repeat goes on to MainActivity.
		draw(lock, 0, 1, 2, 5);
		assertEquals("再次输入手势密码", text(lock, R.id.tip_TV));
		draw(lock, 0, 3, 6, 7);
		assertEquals("手势密码不正确,请重新输入", text(lock, R.id.tip_TV));
		assertTrue(waitUntil(() -> text(lock, R.id.tip_TV).equals("请再次重新输入"), 3000));
		draw(lock, 0, 1, 2, 5);
		assertEquals(MainActivity.class, next(3000).getClass());

		// Taking LoginfoActivity through pause, stop and restart stands for coming back to the
		// app, which starts GestureLockActivity and asks for the pattern.
		Robolectric.buildActivity(LoginfoActivity.class).setup().pause().stop().restart();
		Activity ask = next(3000);
		assertEquals(GestureLockActivity.class, ask.getClass());
		assertEquals("请输入手势密码", text(ask, R.id.tip_TV));
		// One wrong draw here plus four in the loop (i = 2..5) makes five failures.
		draw(ask, 0, 1, 2);
		assertEquals("手势密码不正确,请重新输入", text(ask, R.id.tip_TV));
		for (int i = 2; i <= 5; i++) {
			assertTrue(waitUntil(() -> text(ask, R.id.tip_TV).equals("请再次重新输入"), 3000));
			draw(ask, 0, 1, 2);
		}
		// After five failures the tip starts with the five-errors warning, and even the correct
		// pattern is ignored: the screen does not finish.
		assertTrue(waitUntil(() -> text(ask, R.id.tip_TV).startsWith("手势密码输入5次错误!"), 3000));
		draw(ask, 0, 1, 2, 5);
		assertFalse(ask.isFinishing());
		// Moving the main looper clock on by 31 seconds ends the lockout, so the prompt returns
		// and the correct pattern is accepted again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("请输入手势密码", text(ask, R.id.tip_TV));
		draw(ask, 0, 1, 2, 5);
		assertTrue(ask.isFinishing());
		// A restart of MainActivity also asks for the pattern.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().restart();
		assertEquals(GestureLockActivity.class, next(3000).getClass());

		// With tab_type "1" the screen first checks the current pattern for a change. Leaving
		// after that step means the next plain start asks to create a new pattern.
		Activity change = start(GestureLockActivity.class, new Intent(app, GestureLockActivity.class).putExtra("tab_type", "1"));
		draw(change, 0, 1, 2, 5);
		Activity asked = start(GestureLockActivity.class); // the user left before drawing the new one
		assertEquals("创建手势密码", text(asked, R.id.tip_TV));
		// Two matching draws create the new pattern and finish the screen.
		draw(asked, 0, 1, 2, 5);
		draw(asked, 0, 1, 2, 5);
		assertTrue(asked.isFinishing());

		Activity again = start(GestureLockActivity.class);
		// left_TV on the lock screen logs out: MainActivity and then LoginActivity are started,
		// the login is cleared and the server token emptied.
		click(again, R.id.left_TV);
		Activity main = next(8000);
		assertEquals(MainActivity.class, main.getClass());
		Activity relogin = next(8000);
		assertEquals(LoginActivity.class, relogin.getClass());
		assertFalse(Login.isLogin(app));
		assertEquals("", server.with(st -> st.byPhone(PHONE).token));
		// Leaving the login screen lands on the my tab in its logged-out state.
		click(relogin, R.id.left);
		assertEquals("登录注册", text(next(3000), R.id.center));
	}

	@Test
	public void safetyCentreShowsStatesAndSwitchesPushAndGesture() {
		// PHONE is seeded verified, with a money password and a bound phone, and the safety centre
		// shows the phone as the name.
		AppDriver.login(PHONE);
		Activity info = safetyCentre("已认证");
		assertEquals("已设置", text(info, R.id.moneyPassStat_TV));
		assertEquals(PHONE, text(info, R.id.phoneStat_TV));
		assertEquals(PHONE, text(info, R.id.name_TV));
		// The first switchView click stops push and clears the push flag, and a second click
		// resumes push.
		click(info, R.id.switchView);
		assertTrue(cn.jpush.android.api.JPushInterface.isPushStopped(app));
		assertFalse(SharedPreferencesUtil.getisPush(app));
		click(info, R.id.switchView);
		assertFalse(cn.jpush.android.api.JPushInterface.isPushStopped(app));
		// The gesture flag starts off in this test, and switchMMView turns it on.
		assertFalse(SharedPreferencesUtil.getisMM(app));
		click(info, R.id.switchMMView);
		assertTrue(SharedPreferencesUtil.getisMM(app));
	}

	@Test
	public void bindPhoneFromMyTabChecksPhoneAndCodeThenTheSafetyCentreShowsIt() {
		// demo0001 has no bound phone, so the my tab raises a popup whose btn_2 leads to the bind
		// screen.
		AppDriver.login("demo0001");
		start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("tab_type", "2"));
		assertTrue(waitUntil(() -> AppDriver.popup() != null && AppDriver.popup().isShowing(), 8000));
		AppDriver.popup().getContentView().findViewById(R.id.btn_2).performClick();
		Activity bind = next(3000);
		// Bind checks: empty phone, then format ("12345"). The server then refuses PHONE as bound
		// to another account, refuses a missing code and refuses a wrong code.
		click(bind, R.id.next_BT);
		assertEquals("手机号码不能为空", toast());
		type(bind, R.id.phone_ET, "12345");
		click(bind, R.id.getcode_BT);
		assertEquals("手机号码格式不正确", toast());
		type(bind, R.id.phone_ET, PHONE);
		click(bind, R.id.getcode_BT);
		assertTrue(waitUntil(() -> "该手机号已被其他账号绑定".equals(toast()), 8000));
		type(bind, R.id.phone_ET, NEW_PHONE);
		click(bind, R.id.next_BT);
		assertEquals("验证码不能为空", toast());
		click(bind, R.id.getcode_BT);
		assertTrue(waitUntil(() -> server.smsCode(NEW_PHONE) != null, 8000));
		type(bind, R.id.code_ET, "x");
		click(bind, R.id.next_BT);
		assertTrue(waitUntil(() -> "验证码错误".equals(toast()), 8000));
		type(bind, R.id.code_ET, server.smsCode(NEW_PHONE));
		click(bind, R.id.next_BT);
		// Binding finishes the screen with RESULT_OK. The safety centre, still unverified for
		// demo0001, then shows the new number.
		assertTrue(waitUntil(() -> bind.isFinishing(), 8000));
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertEquals(NEW_PHONE, text(safetyCentre("未认证"), R.id.phoneStat_TV));
	}

	@Test
	public void realNameChecksNameAndIdRefusesTakenIdThenTheSafetyCentreShowsIt() {
		AppDriver.login("demo0001");
		click(safetyCentre("未认证"), R.id.cardStat_RL);
		Activity card = next(3000);
		// Name, then ID number, are required locally. The server rejects the format of the first
		// ID tried and refuses the second as verified by another account.
		click(card, R.id.card_BT);
		assertEquals("姓名不能为空", toast());
		type(card, R.id.username_TV, "李四");
		click(card, R.id.card_BT);
		assertEquals("身份证不能为空", toast());
		type(card, R.id.card_TV, "440304199001011234");
		click(card, R.id.card_BT);
		assertTrue(waitUntil(() -> "身份证号码格式不正确".equals(toast()), 8000));
		type(card, R.id.card_TV, "11010519491231002X");
		click(card, R.id.card_BT);
		assertTrue(waitUntil(() -> "该身份证号已被认证".equals(toast()), 8000));
		type(card, R.id.card_TV, "440304199001011233");
		// Emptying demo0001's token on the server makes the next request fail on authentication,
		// which opens a login screen over the form.
		server.with(st -> st.byLoginName("demo0001").token = "");
		click(card, R.id.card_BT);
		Activity relogin = next(8000);
		type(relogin, R.id.userName_ET, "demo0001");
		type(relogin, R.id.pwd_ET, "demo123456");
		click(relogin, R.id.login_BT);
		// Logging in again finishes that screen. The card screen is then resumed by hand, and no
		// popup may be left showing.
		assertTrue(waitUntil(relogin::isFinishing, 8000));
		new Instrumentation().callActivityOnResume(card);
		assertFalse(AppDriver.popup().isShowing());
		// The retried request succeeds with RESULT_OK.
		click(card, R.id.card_BT);
		assertTrue(waitUntil(() -> "认证成功".equals(toast()), 8000));
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());

		// Once verified, the card screen shows the stored name and the ID masked to its first 4
		// and last 4 characters with 10 asterisks between, and it hides the submit button.
		click(safetyCentre("已认证"), R.id.cardStat_RL);
		Activity shown = next(3000);
		assertTrue(waitUntil(() -> text(shown, R.id.username_TV).equals("李四"), 8000));
		assertEquals("4403**********1233", text(shown, R.id.card_TV));
		assertFalse(shown.findViewById(R.id.card_BT).isShown());
	}

	@Test
	public void moneyPasswordIsSetThenChangedWithTheOldOne() {
		AppDriver.login("demo0001");
		Activity info = safetyCentre("未认证");
		// demo0001 starts without a money password, so its entry opens the add screen.
		assertEquals("未设置", text(info, R.id.moneyPassStat_TV));
		click(info, R.id.moneyPassStat_RL);
		Activity add = next(3000);
		// Add checks: empty password and a mismatched pair are refused locally; a password equal
		// to the login password is refused by the server.
		click(add, R.id.moneypass_BT);
		assertEquals("提现密码不能为空", toast());
		type(add, R.id.pwd_ET, "pay111111");
		type(add, R.id.pwd1_ET, "pay222222");
		click(add, R.id.moneypass_BT);
		assertEquals("两次输入的密码不一致", toast());
		type(add, R.id.pwd_ET, "demo123456");
		type(add, R.id.pwd1_ET, "demo123456");
		click(add, R.id.moneypass_BT);
		assertTrue(waitUntil(() -> "提现密码不能与登录密码相同".equals(toast()), 8000));
		type(add, R.id.pwd_ET, "pay111111");
		type(add, R.id.pwd1_ET, "pay111111");
		click(add, R.id.moneypass_BT);
		assertTrue(waitUntil(() -> "添加提现密码成功".equals(toast()), 8000));
		// The add screen finishes with RESULT_OK, and the safety centre then reports the password
		// as set.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		Activity info2 = safetyCentre("未认证");
		assertEquals("已设置", text(info2, R.id.moneyPassStat_TV));
		click(info2, R.id.moneyPassStat_RL);
		// With a password set, the same entry opens the update screen: pwd_ET holds the old
		// password and pwd1_ET the new one.
		Activity update = next(3000);
		type(update, R.id.pwd_ET, "wrong111");
		type(update, R.id.pwd1_ET, "pay222222");
		click(update, R.id.moneypass_BT);
		assertTrue(waitUntil(() -> "原提现密码错误".equals(toast()), 8000));
		// Only pwd_ET is retyped, so pay222222 stays in pwd1_ET as the new password the server
		// ends up storing.
		type(update, R.id.pwd_ET, "pay111111");
		click(update, R.id.moneypass_BT);
		assertTrue(waitUntil(() -> "更新提现密码成功".equals(toast()), 8000));
		assertEquals("pay222222", server.with(st -> st.byLoginName("demo0001").moneyPassword));
	}

	@Test
	public void moneyPasswordResetChecksTheBoundPhoneCodeAndPasswords() {
		AppDriver.login(PHONE);
		click(safetyCentre("已认证"), R.id.moneyPassStat_RL);
		Activity edit = next(3000);
		// The right button on the edit screen starts the three-step reset.
		click(edit, R.id.right);
		Activity one = next(3000);
		type(one, R.id.phone_ET, NEW_PHONE);
		click(one, R.id.getcode_BT);
		// The server compares the typed number with the account's bound phone before it sends a
		// code.
		assertTrue(waitUntil(() -> "手机号码与绑定手机号不一致".equals(toast()), 8000));
		type(one, R.id.phone_ET, PHONE);
		click(one, R.id.next_BT);
		assertEquals("验证码不能为空", toast());
		click(one, R.id.getcode_BT);
		assertTrue(waitUntil(() -> server.smsCode(PHONE) != null, 8000));
		type(one, R.id.code_ET, server.smsCode(PHONE));
		click(one, R.id.next_BT);
		Activity two = next(8000);
		type(two, R.id.pwd_ET, "pay333333");
		type(two, R.id.pwd1_ET, "pay444444");
		click(two, R.id.next_BT);
		// The second step refuses a mismatched pair locally. The third step shows success in its
		// button text, and the server stores the new password.
		assertEquals("两次输入密码不一致", toast());
		type(two, R.id.pwd1_ET, "pay333333");
		click(two, R.id.next_BT);
		assertEquals("找回提现密码成功", text(next(8000), R.id.next_BT));
		assertEquals("pay333333", server.with(st -> st.byPhone(PHONE).moneyPassword));
	}

	/** The user logged in as LoginActivity stores it, with a fresh token on the stand-in. */
	/** The safety centre once /safeCertified/index answered. */
	private Activity safetyCentre(String cardStat) {
		// Polls up to 8 seconds for cardStat_TV to equal the expected text, which shows both that
		// the centre's data arrived and the user's verification state. Returns the centre for
		// further clicks.
		Activity info = start(LoginfoActivity.class);
		assertTrue(waitUntil(() -> text(info, R.id.cardStat_TV).equals(cardStat), 8000));
		return info;
	}

	/** Draws the cells (0-8, row by row) on the lock with one finger: down, moves, up. */
	private static void draw(Activity a, int... cells) {
		// The lock view is looked up by id, so the activity must contain R.id.gesture_lock.
		View g = a.findViewById(R.id.gesture_lock);
		// A view that has not been laid out has width 0, and every touch would land at one point;
		// it is measured and laid out at 600 by 600 so that coordinates map to cells.
		if (g.getWidth() == 0) {
			g.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
			g.layout(0, 0, 600, 600);
		}
		// The grid is a square with side equal to the shorter dimension, split into thirds and
		// centred. At 600 by 600 a cell is 200, so cell 5 (column 2, row 1) is hit at (500, 300).
		float side = Math.min(g.getWidth(), g.getHeight()), cell = side / 3;
		float left = (g.getWidth() - side) / 2, top = (g.getHeight() - side) / 2;
		// Every event shares downTime t, and the events are spaced 20 ms apart.
		long t = SystemClock.uptimeMillis();
		// The loop runs cells.length + 1 times: DOWN on the first cell, MOVE over each later cell,
		// then UP on the last cell again, because the index is clamped to the end.
		for (int i = 0; i <= cells.length; i++) {
			int c = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			g.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, left + cell * (c % 3) + cell / 2, top + cell * (c / 3) + cell / 2, 0));
		}
	}
}
