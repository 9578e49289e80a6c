/*
 * Drives the interest tab (tab index 0) of the home screen against the test server. A signed-in
 * user follows one planet while a second planet is recommended. The test follows the recommended
 * planet from its button, pins a followed one and unfollows it from its long-press menu. After
 * each step it checks both the server's follow data and the expandable list, also after a
 * refresh_domain_action broadcast reloads it. choose is the menu path: a long-press starts
 * PopActivity for a result, the test starts that activity itself, clicks the entry and hands the
 * result back to the home screen.
 */
package com.solralix.planets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ExpandableListView;

import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.PopActivity;
import com.solralix.seoul.R;
import com.solralix.test.AppServerRule;
import com.solralix.test.Session;
import com.solralix.test.Views;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import appserver.AppServer;
import appserver.Data;

@RunWith(RobolectricTestRunner.class)
public class InterestTabTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@Test
	public void followedPinnedFirstThenRecommendedFollowUnfollow() throws Exception {
		AppServer server = serverRule.server;
		Planets.planetTypes(server);
		JSONObject me = Session.signIn(server, new JSONObject().put("nick", "小明"));
		JSONObject owner = Planets.user(server, "星主");
		JSONObject books = Planets.planet(server, owner, "读书星球", 1);
		JSONObject movies = Planets.planet(server, owner, "电影星球", 3);
		Planets.follow(server, me, books);

		ExpandMainActivity main = Planets.home(0);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.insterest_list);
		Planets.until(() -> Views.texts(list).contains("电影星球"));
		// Each group header is followed by its planets' name and description rows; a recommended
		// row also carries its "关注" button text before the name.
		assertEquals(Arrays.asList("我关注的星球", "读书星球", "读书星球的简介", "推荐星球", "关注", "电影星球", "电影星球的简介"),
				Views.texts(list));

		// follow the recommended planet: the server keeps it and both groups reload
		Views.row(list, "电影星球").findViewById(R.id.interest_follow).performClick();
		// The wait ends once 电影星球 sits above the recommended header, that is, once it has moved
		// into the followed group.
		Planets.until(() -> Views.texts(list).indexOf("电影星球") < Views.texts(list).indexOf("推荐星球"));
		assertTrue(new Data(server).follows(me.getString("id"), movies.getString("id")));
		// The latest toast is the follow's success text.
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		// pin the planet followed last: it goes first and stays first after a reload
		choose(main, list, "读书星球", R.id.top);
		assertEquals("读书星球", Views.texts(list).get(1));
		// The broadcast makes the tab reload both groups; waiting for six texts means the
		// recommended header stands with no planets under it.
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("refresh_domain_action"));
		Planets.until(() -> Views.texts(list).size() == 6);
		assertEquals(Arrays.asList("我关注的星球", "读书星球", "读书星球的简介", "电影星球", "电影星球的简介", "推荐星球"),
				Views.texts(list));

		// unfollow it from its menu: gone from the server's list and from the screen
		choose(main, list, "读书星球", R.id.attention);
		// The unfollow reaches the server asynchronously, so the wait is on the server's data
		// rather than on the screen.
		Planets.until(() -> !new Data(server).follows(me.getString("id"), books.getString("id")));
		// The screen drops the planet from the followed group before any reload.
		assertEquals("电影星球", Views.texts(list).get(1));
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("refresh_domain_action"));
		// After the reload 读书星球 comes back as recommended, with its follow button.
		Planets.until(() -> Views.texts(list).contains("关注"));
		assertEquals(Arrays.asList("我关注的星球", "电影星球", "电影星球的简介", "推荐星球", "关注", "读书星球", "读书星球的简介"),
				Views.texts(list));
	}

	/** Long-presses the followed planet and picks an entry of its menu (PopActivity type 3). */
	private void choose(ExpandMainActivity main, ExpandableListView list, String planet, int entry) throws Exception {
		// The long-press must be handled, or the menu is never started.
		assertTrue(Views.row(list, planet).performLongClick());
		// Robolectric records the started-for-result intent instead of launching it, so the test
		// checks its target and its pop_type of 3.
		ShadowActivity.IntentForResult menu = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PopActivity.class.getName(), menu.intent.getComponent().getClassName());
		assertEquals(3, menu.intent.getIntExtra("pop_type", 0));
		PopActivity pop = Planets.start(PopActivity.class, menu.intent);
		pop.findViewById(entry).performClick();
		assertTrue(pop.isFinishing());
		// Feeds the menu's result code and data back to the home screen, as a real return would
		// deliver them.
		shadowOf(main).receiveResult(menu.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
		Planets.until(() -> true);
	}
}
