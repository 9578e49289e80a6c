/*
 * Launches the app from the manifest's launcher intent against the AppServer that the rule starts
 * for each test. It follows LaunchActivity's splash to ExpandMainActivity and checks the home's
 * bottom tabs and which tab fragment is shown for PID 1038. The @After hook calls Start.reset, so
 * the next test again begins at PID 1038 with no signed-in user and no calls in flight.
 */
package com.solralix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.fragment.InterestFragment;
import com.solralix.local.Constants;
import com.solralix.request.InitRequest;
import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.LaunchActivity;
import com.solralix.seoul.R;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.test.AppServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@After
	public void reset() throws Exception {
		Start.reset();
	}

	@Test
	public void launcherReachesExpandMainWithTheTabsOfPid1038() throws Exception {
		// The server's init-app answer is given a loginPre value that only this test sets, so the
		// await below can pass only on this launch's own request.
		serverRule.server.config.put("loginPre", "start_");
		// Precondition: Start.reset after every test restores PID 1038, and the tab names checked
		// below are those of 1038's set.
		assertEquals("1038", Constants.PID);

		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());
		// Building from the launcher intent, not a bare class, proves the manifest's MAIN/LAUNCHER
		// entry is LaunchActivity.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
		assertNotNull(launch.findViewById(R.id.launch_image));
		// init-app.json answered through the server stand-in
		Start.await("init-app", () -> "start_".equals(InitRequest.LOGIN_PRE));

		// After 2900 ms of main-looper time nothing has been started yet; peekNextStartedActivity
		// leaves the record in place, so the getNextStartedActivity below still finds it once 100
		// ms more have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(null, shadowOf(launch).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(ExpandMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launch.isFinishing());

		// Robolectric only records the started Intent, so the home is built from it by hand.
		ExpandMainActivity main = Robolectric.buildActivity(ExpandMainActivity.class, next).setup().get();
		LinearLayout bar = (LinearLayout) main.findViewById(R.id.expand_main_bottom_tabs);
		String[] names = {"关注", "发现", "消息", "我的"};
		// The bar holds exactly one view per tab, in the same order as the names.
		assertEquals(names.length, bar.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) bar.getChildAt(i).findViewById(R.id.desc)).getText().toString());
		}
		// SolralixSeoulApplication.tabs holds the tab fragments in bar order; only the first is
		// shown and every other one is hidden.
		InterestFragment first = (InterestFragment) SolralixSeoulApplication.tabs.get(0).getFragment();
		assertTrue(first.isVisible());
		for (int i = 1; i < names.length; i++) {
			assertTrue(SolralixSeoulApplication.tabs.get(i).getFragment().isHidden());
		}
	}
}
