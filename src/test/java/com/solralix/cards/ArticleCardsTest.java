/*
 * Robolectric tests of the article feed, run against the app server that AppServerRule provides. A
 * signed-in reader opens planet 3's article list, or its sub-app tab. The tests check paging by
 * twenty, the end of the list, pull-to-refresh and opening an article's page.
 */
package com.solralix.cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.solralix.entity.CardInfo;
import com.solralix.fragment.ArticleListFragment;
import com.solralix.fragment.WebFragment;
import com.solralix.seoul.ArticleListActivity;
import com.solralix.seoul.R;
import com.solralix.test.AppServerRule;
import com.solralix.test.Views;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.srain.cube.views.ptr.PtrFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class ArticleCardsTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	@Test
	public void articlesComeTwentyAPageAndOpenTheirPage() throws Exception {
		Cards.load(rule.server, new JSONObject().put("nick", "读者"));
		ArticleListActivity screen = (ArticleListActivity) Cards.open(Cards.planet(3), 3);
		ListView list = (ListView) screen.findViewById(R.id.list_datas);
		// Cards are read from adapter position 1 on, so the first page runs from 文章21 down to 文章2.
		assertEquals(20, Cards.cards(list));
		assertEquals("文章21", content(list, 1));
		assertEquals("文章2", content(list, 20));

		// Reaching the end loads the next page, which holds only the last card, 文章1.
		Cards.scrollToEnd(list);
		assertEquals(21, Cards.cards(list));
		assertEquals("文章1", content(list, 21));
		// the end: a further page adds nothing
		Cards.scrollToEnd(list);
		assertEquals(21, Cards.cards(list));

		// The list goes back to the top before the pull, and the refresh starts again from the
		// first page, so the count falls back to 20.
		Cards.show(list, 0);
		Cards.pull((PtrFrameLayout) screen.findViewById(R.id.ptr));
		assertEquals(20, Cards.cards(list));

		// an article opens its page
		Views.row(list, "文章21").performClick();
		// The click starts a screen that hosts WebFragment, with the article's page address in its
		// bundle under GOTOURL.
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebFragment.class, page.getSerializableExtra("fragment"));
		assertEquals("http://h5.starclub.example/a/21.html", page.getBundleExtra("bundle").getString(WebFragment.GOTOURL));
	}

	@Test
	public void anArticleSubAppTabPagesTheSame() throws Exception {
		Cards.load(rule.server, new JSONObject().put("nick", "读者"));
		ArticleListFragment tab = (ArticleListFragment) Cards.subApp(rule.server, 3);
		ListView list = (ListView) tab.getView().findViewById(R.id.list_datas);
		// The tab loads by itself once created, so the test waits for the first twenty cards
		// before reading them.
		Cards.until(() -> Cards.cards(list) == 20);
		assertEquals("文章21", content(list, 1));
		Cards.scrollToEnd(list);
		assertEquals(21, Cards.cards(list));
		assertEquals("文章1", content(list, 21));
	}

	private static String content(ListView list, int position) {
		return ((CardInfo) list.getAdapter().getItem(position)).getContent();
	}
}
