package com.lorretro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorretro.app.bean.User;
import com.lorretro.app.util.Login;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.BackendServer;
import stubs.server.State;

/** Drives the app's screens under Robolectric the way a user does, against the backend stand-in. */
public final class AppDriver {
	private AppDriver() {
	}

	/** The stand-in, started once and reset to its seed. */
	public static BackendServer freshServer() {
		BackendServer server = BackendServer.get();
		server.reset();
		return server;
	}

	/** Signs a stand-in user in as LoginActivity stores a login: a fresh token, kept in the app's preferences. */
	public static State.User login(String loginName) {
		State.User u = BackendServer.get().with(st -> {
			State.User s = st.byLoginName(loginName);
			s.token = "token-" + s.userId;
			return s;
		});
		User b = new User();
		b.setUserId(u.userId); b.setToken(u.token); b.setLoginName(u.loginName); b.setMobilePhone(u.mobilePhone);
		Login.setLogin(RuntimeEnvironment.getApplication(), b);
		return u;
	}

	/** Lets the main looper, its timers and the real network threads run until cond holds. */
	public static boolean waitUntil(BooleanSupplier cond, long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	public static void settle() {
		waitUntil(() -> false, 1500);
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** Waits for the screen that the app starts next, and starts it. */
	@SuppressWarnings("unchecked")
	public static Activity next(long millis) {
		Application app = RuntimeEnvironment.getApplication();
		final Intent[] found = new Intent[1];
		waitUntil(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
		if (found[0] == null) {
			throw new AssertionError("no screen was started");
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(found[0].getComponent().getClassName());
			return start(cls, found[0]);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next screen that activity started (from startActivity or startActivityForResult). */
	public static Intent started(Activity activity) {
		Intent i = shadowOf(activity).getNextStartedActivity();
		return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A finger drags the list past its end (up) or its start (down) and lets go. */
	public static void pull(PullToRefreshListView ptr, boolean up) {
		ListView lv = ptr.getRefreshableView();
		lv.setSelection(up ? lv.getCount() - 1 : 0);
		AppDriver.waitUntil(() -> false, 300);
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, dy = up ? -10 : 10;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int n = 1; n <= 40; n++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * n, MotionEvent.ACTION_MOVE, x, y + dy * n, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + dy * 40, 0));
		settle();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
		}
		v.performClick();
		settle();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The pop-up window shown last, or null. */
	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The text of view id in the pop-up on screen, or "" when none shows. */
	public static String popupText(int id) {
		PopupWindow p = popup();
		View v = p == null || !p.isShowing() ? null : p.getContentView().findViewById(id);
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	/** The texts of the visible TextViews (buttons and fields included), in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the screen into a PNG (needs @GraphicsMode(NATIVE) on the running class). */
	public static File png(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
