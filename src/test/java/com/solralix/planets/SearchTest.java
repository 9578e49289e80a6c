/*
 * Exercises the planet search screen against the test server. The first test types queries and
 * checks that results follow each change of the text, that the "headview" create entry appears
 * only when a non-empty query finds nothing, and that tapping it starts CreateDoaminActivity. The
 * second seeds one planet of each of four types, finds them all with a shared prefix, and checks
 * which screen a tap on each row starts and the extras it carries. Each step waits with
 * Planets.until because results come back from the server asynchronously.
 */
package com.solralix.planets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solralix.seoul.ArticleListActivity;
import com.solralix.seoul.CardActivity;
import com.solralix.seoul.ClockActivity;
import com.solralix.seoul.CreateDoaminActivity;
import com.solralix.seoul.R;
import com.solralix.seoul.SearchDomainActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.entity.DomainInfo;
import com.solralix.fragment.VoiceCardListFragment;
import com.solralix.test.AppServerRule;
import com.solralix.test.Session;
import com.solralix.test.Views;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import appserver.AppServer;

/** Search (SearchDomainActivity) and opening the planets it finds (DomainUtils.clickCard). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@Test
	public void searchWhileTypingOffersCreationWhenNothingMatches() throws Exception {
		AppServer server = serverRule.server;
		Planets.planetTypes(server);
		Session.signIn(server, new JSONObject().put("nick", "小明"));
		JSONObject owner = Planets.user(server, "星主");
		// Two of the three names share the prefix 星空 and one does not, so the query below must
		// match exactly two rows.
		Planets.planet(server, owner, "星空摄影", 1);
		Planets.planet(server, owner, "星空故事", 3);
		Planets.planet(server, owner, "美食日记", 1);

		SearchDomainActivity search = Planets.start(SearchDomainActivity.class, new Intent());
		EditText input = (EditText) search.findViewById(R.id.input_txt);
		ListView list = (ListView) search.findViewById(R.id.list_datas);
		View create = search.findViewById(R.id.headview);

		input.setText("星空");
		Planets.until(() -> list.getCount() == 2);
		// The expected order puts the planet created later first.
		assertEquals(Arrays.asList("星空故事", "0篇内容", "星空摄影", "0篇内容"), Views.texts(list));
		assertEquals(View.GONE, create.getVisibility());

		// Appending narrows the query to 星空摄影, which only one planet matches.
		input.append("摄");
		Planets.until(() -> list.getCount() == 1);
		assertEquals("星空摄影", ((DomainInfo) list.getItemAtPosition(0)).getName());

		// No planet matches this query, so the wait targets the create header turning visible,
		// with an empty list.
		input.setText("火星");
		Planets.until(() -> create.getVisibility() == View.VISIBLE);
		assertEquals(0, list.getCount());
		create.performClick();
		assertEquals(CreateDoaminActivity.class.getName(),
				shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		input.setText("");
		// A condition that is at once true still runs one pass, so the looper handles the cleared
		// text before the header is checked.
		Planets.until(() -> true);
		// An empty query hides the create header even though the list is also empty.
		assertEquals(View.GONE, create.getVisibility());
	}

	@Test
	public void aPlanetOpensTheScreenOfItsType() throws Exception {
		AppServer server = serverRule.server;
		Planets.planetTypes(server);
		JSONObject owner = Planets.user(server, "星主");
		JSONObject text = Planets.planet(server, owner, "打开文字", 1);
		Planets.planet(server, owner, "打开文章", 3);
		JSONObject voice = Planets.planet(server, owner, "打开声音", 4);
		Planets.planet(server, owner, "打开签到", 12);

		SearchDomainActivity search = Planets.start(SearchDomainActivity.class, new Intent());
		ListView list = (ListView) search.findViewById(R.id.list_datas);
		((EditText) search.findViewById(R.id.input_txt)).setText("打开");
		// This waits for child views, not adapter items, because Views.row finds a row among the
		// laid-out children before clicking it.
		Planets.until(() -> list.getChildCount() == 4);

		Views.row(list, "打开文字").performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(CardActivity.class.getName(), next.getComponent().getClassName());
		// The text planet's DomainInfo goes to CardActivity as a Serializable under "entity", and
		// its id must match the seeded row.
		assertEquals(text.getInt("id"), ((DomainInfo) next.getSerializableExtra("entity")).getId());

		Views.row(list, "打开文章").performClick();
		assertEquals(ArticleListActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		Views.row(list, "打开声音").performClick();
		next = shadowOf(search).getNextStartedActivity();
		assertEquals(StubActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(VoiceCardListFragment.class, next.getSerializableExtra("fragment"));
		// The voice planet opens VoiceCardListFragment inside StubActivity, and its id travels in
		// a nested "bundle" extra under key_homeland_id.
		assertEquals(voice.getInt("id"), next.getBundleExtra("bundle").getInt("key_homeland_id"));

		Views.row(list, "打开签到").performClick();
		// The last planet, created with type 12, opens ClockActivity.
		assertEquals(ClockActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}
}
