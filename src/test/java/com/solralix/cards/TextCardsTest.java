/*
 * Exercises the feeds of the text planet (type 1) and the picture planet (type 2) against the test
 * server. Each test loads the shared data file and signs in through Cards.load. It then reaches a
 * screen as a user would, either a planet tap through Cards.open or the launcher with a sub-app
 * through Cards.subApp, and drives rows by their text. What the app sent is checked on the
 * server's side through Data, and what it shows is checked on the screen.
 */
package com.solralix.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.entity.CardInfo;
import com.solralix.fragment.PictureCardFragment;
import com.solralix.fragment.VoiceCardListFragment;
import com.solralix.seoul.CardActivity;
import com.solralix.seoul.R;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Views;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import appserver.Data;
import in.srain.cube.views.ptr.PtrFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class TextCardsTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	@Test
	public void textPlanetPostsLikesLoadsMoreAndRefreshes() throws Exception {
		// The signed-in user; its id should appear as the uid of the card it posts.
		JSONObject me = Cards.load(rule.server, new JSONObject().put("nick", "看客"));
		CardActivity screen = (CardActivity) Cards.open(Cards.planet(1), 1);
		ListView list = (ListView) screen.findViewById(R.id.list_datas);
		// The first page shows 20 cards.
		assertEquals(20, Cards.cards(list));
		assertEquals("文字21", ((TextView) Views.row(list, "文字21").findViewById(R.id.content)).getText().toString());

		((EditText) screen.findViewById(R.id.send_content)).setText("我也来说一句");
		screen.findViewById(R.id.send).performClick();
		Cards.idle();
		// The stored card is found by its text. Its homelandId must be planet(1), which is 21000 +
		// 1 = "21001".
		JSONObject posted = Data.find(new Data(rule.server).cards(), "content", "我也来说一句");
		assertEquals(me.getString("id"), posted.getString("uid"));
		assertEquals(Cards.planet(1), posted.getString("homelandId"));
		// Views.row only sees laid-out rows, so the list is scrolled to the top, where the new
		// post is expected, before looking.
		Cards.show(list, 0);
		assertNotNull(Views.row(list, "我也来说一句"));

		// A like toggles: the first click stores the like and shows 1, and the second removes it
		// and shows 0.
		Cards.click(list, "我也来说一句", R.id.like);
		assertTrue(new Data(rule.server).likes(me.getString("id"), posted.getString("id")));
		assertEquals("1", ((TextView) Views.row(list, "我也来说一句").findViewById(R.id.like_count)).getText().toString());
		Cards.click(list, "我也来说一句", R.id.like);
		assertFalse(new Data(rule.server).likes(me.getString("id"), posted.getString("id")));
		assertEquals("0", ((TextView) Views.row(list, "我也来说一句").findViewById(R.id.like_count)).getText().toString());

		// Reaching the end in the idle scroll state loads the next page. The 22 cards are the 20
		// on the first page plus the 2 left.
		Cards.scrollToEnd(list);
		assertEquals(22, Cards.cards(list));
		// getItem takes an adapter position, where position 1 holds the first card. So the 22nd
		// card is at position 22.
		assertEquals("文字1", ((CardInfo) list.getAdapter().getItem(22)).getContent());

		Cards.show(list, 0);
		// A pull from the top reloads only the first page, so the count drops back from 22 to 20.
		Cards.pull((PtrFrameLayout) screen.findViewById(R.id.ptr));
		assertEquals(20, Cards.cards(list));
	}

	@Test
	public void aPostAfterTheSecondPageShowsTheFirstPageWithIt() throws Exception {
		Cards.load(rule.server, new JSONObject().put("nick", "看客"));
		CardActivity screen = (CardActivity) Cards.open(Cards.planet(1), 1);
		ListView list = (ListView) screen.findViewById(R.id.list_datas);
		Cards.scrollToEnd(list);
		// With no post yet, the second page adds a single card to the first 20.
		assertEquals(21, Cards.cards(list));

		((EditText) screen.findViewById(R.id.send_content)).setText("翻页后再说");
		screen.findViewById(R.id.send).performClick();
		Cards.idle();
		// Posting after paging reloads the first page instead of appending. The list is back to 20
		// cards, with the new post first, at position 1.
		assertEquals(20, Cards.cards(list));
		assertEquals("翻页后再说", ((CardInfo) list.getAdapter().getItem(1)).getContent());
	}

	@Test
	public void pictureSubAppShowsPicturesAndTheBannerCarousel() throws Exception {
		Cards.load(rule.server, new JSONObject().put("nick", "看客"));
		// Subsequent asserts expect the first tab to hold the picture feed for the sub-app planet.
		PictureCardFragment feed = (PictureCardFragment) Cards.subApp(rule.server, 2);
		Activity main = feed.getActivity();
		assertTrue(feed.isVisible());
		View page = feed.getView();
		ListView list = (ListView) page.findViewById(R.id.list_datas);
		// The feed loads after the fragment shows, so the test waits until the row is laid out.
		Cards.until(() -> Views.row(list, "两张图") != null);
		assertEquals(2, ((GridView) Views.row(list, "两张图").findViewById(R.id.gridView)).getAdapter().getCount());
		assertEquals("图片星球", ((TextView) page.findViewById(R.id.title_title)).getText().toString());
		// a sub-app page offers no posting
		assertEquals(View.GONE, page.findViewById(R.id.send_pic_layout).getVisibility());

		// the planet's two banners turn every 3 s
		ViewPager banners = (ViewPager) page.findViewById(R.id.find_pager);
		assertEquals(2, banners.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) page.findViewById(R.id.viewpager_sign)).getChildCount());
		int shown = banners.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// One 3 s tick moves the carousel by one banner. With 2 banners it wraps around: from item
		// 1, (1 + 1) % 2 = 0.
		assertEquals((shown + 1) % 2, banners.getCurrentItem());

		// the first banner names the voice planet: a tap opens it
		banners.getChildAt(0).performClick();
		Cards.idle();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(StubActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(VoiceCardListFragment.class, opened.getSerializableExtra("fragment"));
		// The banner opens the voice planet's list in a StubActivity, with its homeland id
		// planet(4) = 21004 in the "bundle" extra.
		assertEquals(Integer.parseInt(Cards.planet(4)), opened.getBundleExtra("bundle").getInt("key_homeland_id"));
	}
}
