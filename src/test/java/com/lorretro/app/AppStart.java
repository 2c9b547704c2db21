package com.lorretro.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * The start (README): the backend stand-in comes up on loopback, the launcher named in the
 * manifest starts as Android starts it, the splash runs to its end, and each screen reached is
 * printed (its texts) and saved as a PNG under target/screens/. -Dscreens=N follows N screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		System.out.println("backend stand-in: " + AppDriver.freshServer().appUri());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		String launcher = found.get(0).activityInfo.name;
		@SuppressWarnings("unchecked")
		Activity screen = AppDriver.start((Class<? extends Activity>) Class.forName(launcher),
				launch.setClassName(RuntimeEnvironment.getApplication(), launcher));
		int screens = Integer.getInteger("screens", 2);
		for (int n = 1; ; n++) {
			show(n, screen);
			if (n >= screens) {
				break;
			}
			screen = AppDriver.next(10000);
		}
	}

	private static void show(int n, Activity screen) throws Exception {
		AppDriver.waitUntil(() -> false, 2000);
		System.out.println("== screen " + n + ": " + screen.getClass().getSimpleName());
		for (String t : AppDriver.texts(screen.getWindow().getDecorView())) {
			System.out.println("   " + t);
		}
		File png = AppDriver.png(screen, new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png"));
		System.out.println("   (picture: " + png.getPath() + ")");
	}
}
