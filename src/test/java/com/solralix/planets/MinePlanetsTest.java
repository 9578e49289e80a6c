/*
 * Tests MineFoundDomainFragment in a StubActivity, opened by open with the list type under
 * "type_key". The test seeds twelve planets of the signed-in user, three planets of another user
 * and cards on two of those. The created list shows 11 rows first, newest first, and loads the
 * rest when scrolled to its end. The joined list shows only the other users' planets that hold the
 * user's cards, each with the user's card count.
 */
package com.solralix.planets;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.entity.DomainInfo;
import com.solralix.fragment.MineFoundDomainFragment;
import com.solralix.seoul.R;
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

import java.util.Arrays;

import appserver.AppServer;
import appserver.Data;

/** My planets (MineFoundDomainFragment), as the Me tab's rows open it. */
@RunWith(RobolectricTestRunner.class)
public class MinePlanetsTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	private StubActivity open(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StubActivity.class);
		Bundle bundle = new Bundle();
		// The fragment's list type travels in the bundle under "type_key"; the fragment class goes
		// in the intent under "fragment".
		bundle.putInt("type_key", type);
		intent.putExtra("bundle", bundle);
		intent.putExtra("fragment", MineFoundDomainFragment.class);
		return Planets.start(StubActivity.class, intent);
	}

	@Test
	public void createdPagedAndJoinedByCards() throws Exception {
		AppServer server = serverRule.server;
		Data data = new Data(server);
		Planets.planetTypes(server);
		JSONObject me = Session.signIn(server, new JSONObject().put("nick", "小明"));
		JSONObject other = Planets.user(server, "星主");
		// Twelve own planets, one more than the first load of 11 rows, so the scroll below must
		// fetch more.
		for (int i = 1; i <= 12; i++) {
			Planets.planet(server, me, "我的星球" + i, 1);
		}
		JSONObject a = Planets.planet(server, other, "别人的甲", 1);
		JSONObject b = Planets.planet(server, other, "别人的乙", 3);
		// This planet gets no card from the user, so it must stay out of the joined list.
		Planets.planet(server, other, "没去过的", 1);
		data.addCard(new JSONObject().put("content", "甲一"), me, a);
		data.addCard(new JSONObject().put("content", "乙一"), me, b);
		data.addCard(new JSONObject().put("content", "甲二"), me, a);
		// A card by the other user, which is not counted for the user.
		data.addCard(new JSONObject().put("content", "别人写的"), other, b);

		StubActivity created = open(MineFoundDomainFragment.MYCREATED);
		assertEquals("我占领的星球", ((TextView) created.findViewById(R.id.title_title)).getText().toString());
		ListView list = (ListView) created.findViewById(R.id.domain_list);
		// items excludes headers and footers, so 11 is the count of planet rows.
		Planets.until(() -> Planets.items(list) == 11);
		// The last planet made comes first.
		assertEquals("我的星球12", ((DomainInfo) list.getItemAtPosition(0)).getName());
		// Ending the scroll at the last row is what triggers the next load, bringing the count to
		// 12.
		Planets.scrollToEnd(list);
		Planets.until(() -> Planets.items(list) == 12);
		assertEquals("我的星球1", ((DomainInfo) list.getItemAtPosition(11)).getName());

		StubActivity joined = open(MineFoundDomainFragment.MYINVITED);
		assertEquals("我参与的星球", ((TextView) joined.findViewById(R.id.title_title)).getText().toString());
		ListView took = (ListView) joined.findViewById(R.id.domain_list);
		Planets.until(() -> Planets.items(took) == 2);
		// Only the two planets the user wrote cards on are listed.
		assertEquals(Arrays.asList("别人的甲", "别人的乙"), Views.texts(took));
		// 别人的甲 holds two of the user's cards (甲一 and 甲二).
		assertEquals(2, ((DomainInfo) took.getItemAtPosition(0)).getMineHouseCount());
	}
}
