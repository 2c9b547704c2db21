/*
 * Checks the start-up path: the first launch of the ShangXing splash leads to the Welcome pager,
 * whose open button, on page index 3, starts MainActivity. A second launch goes straight to
 * MainActivity, and its bid list must show the server's first recommended bid in the top row.
 */
package com.lorretro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;

/** The splash leads to Welcome on first use, later to the home tab with the bids. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = AppDriver.freshServer();
	}

	@Test
	public void firstStartWelcomesThenLaterStartShowsHomeBids() {
		// The 10 second wait covers the splash screen before it starts the next activity.
		AppDriver.start(ShangXing.class);
		Activity welcome = AppDriver.next(10000);
		assertTrue(welcome instanceof Welcome);
		((ViewPager) welcome.findViewById(R.id.contentPager)).setCurrentItem(3);
		AppDriver.click(welcome, R.id.open);
		assertTrue(AppDriver.next(3000) instanceof MainActivity);

		AppDriver.start(ShangXing.class);
		Activity main = AppDriver.next(10000);
		assertTrue(main instanceof MainActivity);
		ListView bids = (ListView) main.findViewById(R.id.bid_LV);
		// The list is filled asynchronously, so the test waits for an adapter with rows.
		assertTrue(AppDriver.waitUntil(() -> bids.getAdapter() != null && bids.getAdapter().getCount() > 0, 5000));
		// get() throws if the seeded state has no recommended bid.
		String first = server.with(st -> st.bids.stream().filter(b -> b.recommend).findFirst().get().title);
		// Measuring and laying out the list creates its child rows, so getChildAt(0) is not null.
		bids.measure(0, 0);
		bids.layout(0, 0, 480, 4000);
		assertEquals(first, ((TextView) bids.getChildAt(0).findViewById(R.id.title_TV)).getText().toString());
	}
}
