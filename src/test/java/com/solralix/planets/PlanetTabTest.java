/*
 * Tests MyDomainFragment, hosted in a StubActivity by open and as the type-4 home tab. A signed-in
 * user sees a "创建星球" row, then the followed planets and the user's own planet. A planet pinned
 * from its long-press PopActivity menu moves up and stays there after a REFRESH_DOMAIN_ACTION
 * reload. Tapping a planet starts a StubActivity carrying its id and type. Signed out, the
 * recommended planet comes first, then by follower count. On the KP tab, the classify value read
 * from server config at app init limits the list to type-3 planets, loaded 20 at a time.
 */
package com.solralix.planets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.solralix.entity.DomainInfo;
import com.solralix.fragment.MyDomainFragment;
import com.solralix.request.InitRequest;
import com.solralix.seoul.CardActivity;
import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.PopActivity;
import com.solralix.seoul.R;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Session;
import com.solralix.test.Views;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import appserver.AppServer;

/** The planet tab, MyDomainFragment: as "我关注的星球" hosts it and as the KP home tab. */
@RunWith(RobolectricTestRunner.class)
public class PlanetTabTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	private StubActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StubActivity.class);
		intent.putExtra("fragment", MyDomainFragment.class);
		intent.putExtra("bundle", new Bundle());
		return Planets.start(StubActivity.class, intent);
	}

	@Test
	public void followedPlanetsPinOneAndOpenIt() throws Exception {
		AppServer server = serverRule.server;
		Planets.planetTypes(server);
		JSONObject me = Session.signIn(server, new JSONObject().put("nick", "小明"));
		JSONObject owner = Planets.user(server, "星主");
		Planets.planet(server, me, "我的星球", 1);
		JSONObject books = Planets.planet(server, owner, "读书星球", 1);
		JSONObject songs = Planets.planet(server, owner, "唱歌星球", 4);
		// Not followed by the user, so it must not be listed.
		Planets.planet(server, owner, "没关注的", 1);
		Planets.follow(server, me, books);
		Planets.follow(server, me, songs);

		StubActivity stub = open();
		ListView list = (ListView) stub.findViewById(R.id.ptr_listView);
		Planets.until(() -> Views.texts(list).contains("读书星球"));
		// The first row is the create row. 唱歌星球, made after 读书星球, sits above it, and the user's
		// own planet comes last.
		assertEquals(Arrays.asList("创建星球", "唱歌星球", "读书星球", "我的星球"), Views.texts(list));

		// the menu of one's own planet offers no unfollowing
		assertTrue(Views.row(list, "我的星球").performLongClick());
		PopActivity own = Planets.start(PopActivity.class, shadowOf(stub).getNextStartedActivityForResult().intent);
		// The own planet's menu hides the unfollow entry (attention) but keeps the pin entry
		// (top).
		assertEquals(View.GONE, own.findViewById(R.id.attention).getVisibility());
		assertEquals(View.VISIBLE, own.findViewById(R.id.top).getVisibility());

		// pin the lower one from its menu: it moves up and stays up when the list reloads
		assertTrue(Views.row(list, "读书星球").performLongClick());
		ShadowActivity.IntentForResult menu = shadowOf(stub).getNextStartedActivityForResult();
		// For a planet that is not pinned, the menu's pop_bundle carries my_domain_top_value 0;
		// the -1 default would mean the key was absent.
		assertEquals(0, menu.intent.getBundleExtra("pop_bundle").getInt("my_domain_top_value", -1));
		PopActivity pop = Planets.start(PopActivity.class, menu.intent);
		pop.findViewById(R.id.top).performClick();
		// Hands the menu's result back to the host activity, as a real return would.
		shadowOf(stub).receiveResult(menu.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
		// Index 1 is just under the create row.
		Planets.until(() -> Views.texts(list).indexOf("读书星球") == 1);
		LocalBroadcastManager.getInstance(stub).sendBroadcast(new Intent(MyDomainFragment.REFRESH_DOMAIN_ACTION));
		// A size of 4 means the reload has finished redrawing the create row and all three
		// planets.
		Planets.until(() -> Views.texts(list).size() == 4);
		assertEquals(Arrays.asList("创建星球", "读书星球", "唱歌星球", "我的星球"), Views.texts(list));

		// tapping a planet opens the screen of its type with the planet
		Views.row(list, "唱歌星球").performClick();
		Intent next = shadowOf(stub).getNextStartedActivity();
		assertEquals(StubActivity.class.getName(), next.getComponent().getClassName());
		// The started screen gets the planet's id under key_homeland_id and its type (4 for 唱歌星球)
		// under key_planet_type.
		assertEquals(songs.getInt("id"), next.getBundleExtra("bundle").getInt("key_homeland_id"));
		assertEquals(4, next.getBundleExtra("bundle").getInt("key_planet_type"));
	}

	@Test
	public void loggedOutSeesRecommendedMarkedThenHottestFirst() throws Exception {
		AppServer server = serverRule.server;
		Planets.planetTypes(server);
		JSONObject owner = Planets.user(server, "星主");
		JSONObject fan = Planets.user(server, "粉丝");
		Planets.planet(server, owner, "冷门星球", 1);
		Planets.follow(server, fan, Planets.planet(server, owner, "热门星球", 1));
		// recommend=1 is set after creation. 编辑推荐 has only its owner as follower and 热门星球 also has
		// the fan, so the expected order shows the mark outranks follower count.
		Planets.planet(server, owner, "编辑推荐", 1).put("recommend", 1);

		StubActivity stub = open();
		ListView list = (ListView) stub.findViewById(R.id.ptr_listView);
		// Four rows: the create row and three planets, though no one is signed in.
		Planets.until(() -> Views.texts(list).size() == 4);
		assertEquals(Arrays.asList("创建星球", "编辑推荐", "热门星球", "冷门星球"), Views.texts(list));
	}

	@Test
	public void kpTabPagesOneClassification() throws Exception {
		AppServer server = serverRule.server;
		Planets.planetTypes(server);
		// The server's config gives the KP tab classify type 1 with value 3.
		server.config.put("kpClassifyType", "1").put("kpClassifyValue", "3");
		// The static is cleared first because tests share the process, so the wait below cannot
		// pass on a value left by an earlier run.
		InitRequest.KP_CLASSIFY_VALUE = "";
		// Reruns the app's start-up requests, which read the new config into
		// InitRequest.KP_CLASSIFY_VALUE.
		SolralixSeoulApplication.initApp();
		Planets.until(() -> "3".equals(InitRequest.KP_CLASSIFY_VALUE));
		JSONObject owner = Planets.user(server, "星主");
		// Twenty-three planets of each type are interleaved; only the type-3 ones may be listed.
		for (int i = 1; i <= 23; i++) {
			Planets.planet(server, owner, "文章星球" + i, 3);
			Planets.planet(server, owner, "文字星球" + i, 1);
		}

		ExpandMainActivity main = Planets.homeOf(4);
		ListView list = (ListView) main.findViewById(R.id.ptr_listView);
		// The first load brings 20 planet rows.
		Planets.until(() -> Planets.items(list) == 20);
		// newest first, and only the article planets
		assertEquals("文章星球23", ((DomainInfo) list.getItemAtPosition(1)).getName());
		assertEquals("文章星球4", ((DomainInfo) list.getItemAtPosition(20)).getName());

		Planets.scrollToEnd(list);
		// The second load adds the three oldest, for 23 in all, with 文章星球1 at position 23.
		Planets.until(() -> Planets.items(list) == 23);
		assertEquals("文章星球1", ((DomainInfo) list.getItemAtPosition(23)).getName());
		// the short page was the last: no further request
		Planets.scrollToEnd(list);
		Planets.until(() -> true);
		// The count stays at 23 after another scroll to the end.
		assertEquals(23, Planets.items(list));
	}
}
