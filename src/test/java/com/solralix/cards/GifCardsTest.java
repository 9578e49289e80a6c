/*
 * Tests the gif planet (type 7). Its newest tab lists 狗 then 猫, a like on 猫 puts it first in the
 * hottest tab, and a recreated screen still shows the same planet and title.
 */
package com.solralix.cards;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.solralix.entity.CardInfo;
import com.solralix.seoul.R;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GifCardsTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	@Test
	public void newestAndHottestTabs() throws Exception {
		Cards.load(rule.server, new JSONObject().put("nick", "动图迷"));
		StubActivity screen = (StubActivity) Cards.open(Cards.planet(7), 7);
		ListView newest = (ListView) screen.findViewById(R.id.new_card_list);
		assertEquals(2, Cards.cards(newest));
		assertEquals("狗", title(newest, 0));
		assertEquals("猫", title(newest, 1));

		// Scrolls 猫 into the laid-out rows first, because Cards.click only finds rows that are
		// laid out.
		Cards.show(newest, 1);
		Cards.click(newest, "猫", R.id.like);

		screen.findViewById(R.id.gif_high).performClick();
		Cards.idle();
		ListView hottest = (ListView) screen.findViewById(R.id.high_card_list);
		assertEquals(2, Cards.cards(hottest));
		assertEquals("猫", title(hottest, 0));
		// This count of 1 is the like just given, and it is what moved 猫 ahead of 狗.
		assertEquals(1, ((CardInfo) hottest.getAdapter().getItem(0)).getLaudCount());
		assertEquals("狗", title(hottest, 1));

		// made again, as a turn of the device does, it shows the same planet's cards
		ActivityController<?> controller = Cards.controller(screen);
		// The controller comes from the map that Cards.start fills; recreate builds a new
		// activity, so the views are read again from controller.get().
		controller.recreate();
		Cards.idle();
		ListView again = (ListView) controller.get().findViewById(R.id.new_card_list);
		assertEquals(2, Cards.cards(again));
		assertEquals("狗", title(again, 0));
		assertEquals("动图星球", ((TextView) controller.get().findViewById(R.id.title_title)).getText().toString());
	}

	private static String title(ListView list, int position) {
		return ((CardInfo) list.getAdapter().getItem(position)).getTitle();
	}
}
