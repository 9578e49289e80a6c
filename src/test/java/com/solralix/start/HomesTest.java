/*
 * Tests the two tabbed home activities: that their bottom buttons switch the visible tab fragment
 * and that a tab's title button opens the home's sliding menu. shown finds the single unhidden
 * fragment in the main_square frame after running pending looper work. The Before step leaves the
 * user signed out, so the mine tab starts BindingActivity instead of switching tabs.
 */
package com.solralix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.fragment.FindFragment;
import com.solralix.fragment.MainActionWebFragment;
import com.solralix.fragment.MessageFragment;
import com.solralix.fragment.MineInfoFragment;
import com.solralix.fragment.MyDomainFragment;
import com.solralix.fragment.MyScheduleFragment2;
import com.solralix.fragment.TopCardFragment;
import com.solralix.entity.UserInfo;
import com.solralix.local.Constants;
import com.solralix.seoul.BindingActivity;
import com.solralix.seoul.KaiPaiMainActivity;
import com.solralix.seoul.ScheduleMainActivity;
import com.solralix.seoul.SearchDomainActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.test.AppServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomesTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@Before
	public void signedOut() {
		// Replaces any user a previous test left in this static field; the mine-tab checks expect
		// a signed-out user.
		SolralixSeoulApplication.userInfo = new UserInfo();
	}

	@After
	public void reset() throws Exception {
		Start.reset();
	}

	@Test
	public void kaiPaiHomeSwitchesItsFiveTabsAndOpensItsMenu() throws Exception {
		// PID is set before the home is built, and the home built with it shows the 大赛, 学习 and 任务
		// labels checked below.
		Constants.PID = "1001";
		KaiPaiMainActivity home = Robolectric.buildActivity(KaiPaiMainActivity.class).setup().get();
		assertEquals("大赛", text(home, R.id.head_line_txt));
		assertEquals("学习", text(home, R.id.attention_txt));
		assertEquals("任务", text(home, R.id.find_txt));
		// The first tab shown at start is TopCardFragment.
		assertEquals(TopCardFragment.class, shown(home).getClass());

		home.findViewById(R.id.main_bottom_attention).performClick();
		Fragment planets = shown(home);
		assertEquals(MyDomainFragment.class, planets.getClass());
		// the planets tab's "+" opens the sliding menu of the home that holds it
		planets.getView().findViewById(R.id.title_other).performClick();
		// The menu belongs to the home activity, not to the fragment whose button opened it.
		View menu = home.findViewById(R.id.search_menu_container);
		assertEquals(View.VISIBLE, menu.getVisibility());
		home.findViewById(R.id.search_channel).performClick();
		Start.started(home, SearchDomainActivity.class);
		// Idling 100 ms lets the menu finish closing after the search entry is chosen.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, menu.getVisibility());

		home.findViewById(R.id.main_bottom_find).performClick();
		assertEquals(FindFragment.class, shown(home).getClass());
		home.findViewById(R.id.main_bottom_message).performClick();
		assertEquals(MessageFragment.class, shown(home).getClass());
		// the mine tab asks a signed-out user to sign in first
		home.findViewById(R.id.main_bottom_mine).performClick();
		Start.started(home, BindingActivity.class);
		// Asking the user to sign in leaves the previous tab on show.
		assertEquals(MessageFragment.class, shown(home).getClass());
	}

	@Test
	public void scheduleHomeSwitchesItsFourTabsAndOpensItsMenu() throws Exception {
		ScheduleMainActivity home = Robolectric.buildActivity(ScheduleMainActivity.class).setup().get();
		assertEquals("会议", text(home, R.id.head_line_txt));
		assertEquals("创建会议", text(home, R.id.create_domain));
		assertEquals(MainActionWebFragment.class, shown(home).getClass());

		home.findViewById(R.id.main_bottom_attention).performClick();
		Fragment schedules = shown(home);
		assertEquals(MyScheduleFragment2.class, schedules.getClass());
		schedules.getView().findViewById(R.id.title_other).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.search_menu_container).getVisibility());

		home.findViewById(R.id.main_bottom_message).performClick();
		assertEquals(MessageFragment.class, shown(home).getClass());
		home.findViewById(R.id.main_bottom_head_line).performClick();
		assertEquals(MainActionWebFragment.class, shown(home).getClass());
		home.findViewById(R.id.main_bottom_mine).performClick();
		Start.started(home, BindingActivity.class);
		// Here the mine fragment has been added but is kept hidden while BindingActivity is
		// started.
		assertTrue(home.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof MineInfoFragment && f.isHidden()));
	}

	private static String text(FragmentActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The one tab fragment (in the home's tab frame) not hidden. */
	static Fragment shown(FragmentActivity home) {
		// Runs pending fragment transactions so that each fragment's hidden flag is current.
		ShadowLooper.idleMainLooper();
		Fragment shown = null;
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			// Only fragments in the tab frame count, so other fragments in the manager are
			// ignored.
			if (fragment.getId() == R.id.main_square && !fragment.isHidden()) {
				// Fails if a second unhidden tab is found.
				assertEquals("two tabs shown", null, shown);
				shown = fragment;
			}
		}
		// Null when no tab is showing.
		return shown;
	}
}
