/*
 * Robolectric test of FindFragment hosted in a StubActivity against the test server. It seeds a
 * tag, two classifies and four planets, opens the fragment and checks the classify names in the
 * left list and the chosen classify's planets in the right list. Per the assertions, the type-1
 * classify (classifyValue 3) lists the planets of type 3. The type-2 classify (classifyValue 7)
 * lists the planets whose tag ids include 7.
 */
package com.solralix.planets;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.solralix.fragment.FindFragment;
import com.solralix.seoul.R;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Views;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import appserver.AppServer;

/** Find (FindFragment with ClassifyAdapter), as the rankings' "发现" opens it. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@Test
	public void categoriesLeftTheirPlanetsRight() throws Exception {
		AppServer server = serverRule.server;
		Planets.planetTypes(server);
		server.store.table("tags").add(new JSONObject().put("id", 7).put("name", "读书"));
		// The first classify's right-hand list, asserted below, is the three type-3 planets, and
		// the right list shows it before any click.
		server.store.table("classifies").add(new JSONObject().put("id", 1).put("name", "文章频道").put("type", 1).put("classifyValue", 3));
		server.store.table("classifies").add(new JSONObject().put("id", 2).put("name", "读书圈").put("type", 2).put("classifyValue", 7));
		JSONObject owner = Planets.user(server, "星主");
		Planets.planet(server, owner, "散文星球", 3);
		Planets.planet(server, owner, "小说星球", 3);
		Planets.planet(server, owner, "文字星球", 1).put("tagName", "读书").put("tagId", "7");
		// The tag id list "5,7" still matches classifyValue 7, as the later assertion shows 书评星球
		// under 读书圈.
		Planets.planet(server, owner, "书评星球", 3).put("tagName", "读书").put("tagId", "5,7");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StubActivity.class);
		// The fragment gets an empty bundle, since Find needs no arguments.
		intent.putExtra("bundle", new Bundle());
		intent.putExtra("fragment", FindFragment.class);
		StubActivity find = Planets.start(StubActivity.class, intent);
		ListView left = (ListView) find.findViewById(R.id.left_listview);
		ListView right = (ListView) find.findViewById(R.id.right_listview);
		// The right list fills only after the server answers, so the test waits for one of its
		// planet names.
		Planets.until(() -> Views.texts(right).contains("散文星球"));
		assertEquals(Arrays.asList("文章频道", "读书圈"), Views.texts(left));
		// Each planet row reads its name and then "0篇内容". The rows come in the reverse of creation
		// order.
		assertEquals(Arrays.asList("书评星球", "0篇内容", "小说星球", "0篇内容", "散文星球", "0篇内容"), Views.texts(right));

		// Tapping the second classify reloads the right list with the tag-matched planets, 文字星球 of
		// type 1 among them.
		Views.row(left, "读书圈").performClick();
		Planets.until(() -> Views.texts(right).contains("文字星球"));
		assertEquals(Arrays.asList("书评星球", "0篇内容", "文字星球", "0篇内容"), Views.texts(right));
	}
}
