/*
 * Checks which bottom tabs the start gives each PID by launching the app and reading
 * SolralixSeoulApplication.tabs as "name:type" text through tabs(). It also checks that init-app
 * answers with verify and subAppPlanetType change the set. Finally it checks that the planets tab
 * of PID 1001 opens the search menu of its home activity. Start.reset after each test restores PID
 * 1038 and clears the signed-in user.
 */
package com.solralix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.solralix.X1038.R;
import com.solralix.entity.ExpandMainInfo;
import com.solralix.fragment.MyDomainFragment;
import com.solralix.fragment.VoiceCardListFragment;
import com.solralix.local.Constants;
import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.test.AppServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TabSetsTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@After
	public void reset() throws Exception {
		Start.reset();
	}

	/** Each PID's tabs as "name:type" (types: 0 events web, 1 schedules, 2 top cards, 3 find,
	 *  4 my planets, 5 mine, 6 messages, 7 sub-app planet, 8 top planets, 9 interest, 10/11 web). */
	@Test
	public void eachPidGetsItsTabSet() throws Exception {
		// Each row is {PID, expected tabs() text}. For example, 1038 and 1045 both expect four
		// tabs of types 9, 8, 6, 5.
		String[][] sets = {
				{"1020", "韩语:2 关注:9 发现:8 消息:6 我的:5"},
				{"1031", "韩语:2 关注:9 发现:8 消息:6 我的:5"},
				{"1001", "大赛:2 学习:4 任务:3 消息:6 我的:5"},
				{"1022", "头条:2 关注:9 发现:8 消息:6 我的:5"},
				{"1019", "活动:0 学习:1 消息:6 我的:5"},
				{"1029", "兴趣:9 消息:6 我的:5"},
				{"1032", "首页:10 社区:11 消息:6 我的:5"},
				{"1038", "关注:9 发现:8 消息:6 我的:5"},
				{"1045", "关注:9 发现:8 消息:6 我的:5"},
		};
		for (String[] set : sets) {
			// Start.launch sets Constants.PID, waits for init-app, and runs the splash; the tabs
			// list is already filled when it returns, so the home is not built here.
			assertEquals(ExpandMainActivity.class.getName(), Start.launch(set[0]).getComponent().getClassName());
			// The PID is the assertion message, so a failure names the row that broke.
			assertEquals(set[0], set[1], tabs());
		}
	}

	@Test
	public void theServerChoosesTheReviewSetAndTheSubAppTab() throws Exception {
		// init-app's verify=1 gives 1020 its review set; a sub-app planet type adds its planet tab
		serverRule.server.config.put("verify", 1).put("subAppPlanetType", 4);
		Start.home("1020");
		assertEquals("韩语:7 消息:6 我的:5", tabs());
		assertEquals(VoiceCardListFragment.class, SolralixSeoulApplication.tabs.get(0).getFragment().getClass());

		// The server config keeps verify and subAppPlanetType for the rest of this test, so these
		// PIDs also get a type-7 tab placed first, ahead of their usual set.
		Start.launch("1038");
		assertEquals("头条:7 关注:9 发现:8 消息:6 我的:5", tabs());
		Start.launch("1029");
		assertEquals("头条:7 兴趣:9 消息:6 我的:5", tabs());
	}

	@Test
	public void thePlanetsTabOpensTheMenuOfTheHomeThatHoldsIt() throws Exception {
		// In PID 1001's set the second tab is type 4, the my-planets tab, which is why child 1 is
		// clicked below.
		ExpandMainActivity home = Start.home("1001");
		LinearLayout bar = (LinearLayout) home.findViewById(R.id.expand_main_bottom_tabs);
		bar.getChildAt(1).performClick();
		// Runs the queued main-looper work, such as the tab switch, before the fragment's
		// visibility is read.
		ShadowLooper.idleMainLooper();
		MyDomainFragment planets = (MyDomainFragment) SolralixSeoulApplication.tabs.get(1).getFragment();
		assertTrue(planets.isVisible());
		// The button lives in the fragment's view, but the menu it opens, search_menu_container,
		// belongs to the hosting home activity.
		planets.getView().findViewById(R.id.title_other).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.search_menu_container).getVisibility());
	}

	/**
	 * Joins tabs in list order with one space between entries and none before the first, because
	 * the separator is added only once names is non-empty; two tabs of types 6 and 5 give "消息:6
	 * 我的:5".
	 */
	private static String tabs() {
		StringBuilder names = new StringBuilder();
		for (ExpandMainInfo tab : SolralixSeoulApplication.tabs) {
			names.append(names.length() > 0 ? " " : "").append(tab.getName()).append(':').append(tab.getType());
		}
		return names.toString();
	}
}
