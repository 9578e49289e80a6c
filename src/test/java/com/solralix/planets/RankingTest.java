/*
 * Drives the rankings tab against the test app server: it seeds planet types, users, three planets
 * with 2, 1 and 0 followers, one card and one banner, then opens the home screen and waits for the
 * hot page. It checks the header carousel and the row texts in rank order. It adds followers,
 * pulls to refresh and checks the new order with each row's movement, then checks that rows and
 * the search header start screens. Last it switches to the new tab, which lists planets newest
 * first, and checks the button that opens Find. Pages are created asynchronously, so each lookup
 * goes through page() again inside a polling Planets.until.
 */
package com.solralix.planets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.solralix.fragment.FindFragment;
import com.solralix.entity.DomainInfo;
import com.solralix.fragment.HotDomainFragment;
import com.solralix.fragment.NewDomainFragment;
import com.solralix.fragment.TopDomainFragment;
import com.solralix.seoul.ArticleListActivity;
import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.R;
import com.solralix.seoul.SearchDomainActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Views;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import appserver.AppServer;
import appserver.Data;

/** The rankings tab (TopDomainFragment): hot and new pages. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	/**
	 * Looks at the activity's own fragments first, then one level down in the child manager of any
	 * TopDomainFragment, where the hot and new pages sit. It answers the first fragment of the
	 * type, or null while that page is not attached yet, which is why callers poll it.
	 */
	private <T extends Fragment> T page(ExpandMainActivity main, Class<T> type) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
			if (fragment instanceof TopDomainFragment) {
				for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
					if (type.isInstance(child)) {
						return type.cast(child);
					}
				}
			}
		}
		return null;
	}

	@Test
	public void hotRanksByFollowersAndCardsNewListsNewestFirst() throws Exception {
		AppServer server = serverRule.server;
		Data data = new Data(server);
		Planets.planetTypes(server);
		JSONObject owner = Planets.user(server, "星主");
		JSONObject a = Planets.user(server, "甲");
		JSONObject b = Planets.user(server, "乙");
		JSONObject quiet = Planets.planet(server, owner, "安静星球", 1);
		JSONObject busy = Planets.planet(server, owner, "热闹星球", 3);
		JSONObject middle = Planets.planet(server, owner, "一般星球", 1);
		// After these follows the counts are busy 2, middle 1 and quiet 0, which gives the first
		// expected order busy, middle, quiet; the card added to middle is why its row reads 1篇内容.
		Planets.follow(server, a, busy);
		Planets.follow(server, b, busy);
		Planets.follow(server, a, middle);
		data.addCard(new JSONObject().put("content", "一"), owner, middle);
		// The banner points at busy, so the carousel's adapter is expected to hold exactly one
		// page.
		server.store.table("banners").add(new JSONObject().put("homelandId", "0").put("picture", "700").put("type", 1)
				.put("planetType", 3).put("value", busy.getString("id")));

		ExpandMainActivity main = Planets.home(1);
		Planets.until(() -> page(main, HotDomainFragment.class) != null && page(main, HotDomainFragment.class).getView() != null);
		ListView hot = (ListView) page(main, HotDomainFragment.class).getView().findViewById(R.id.top_domain_list);
		// Waits for the three planets; the search header is row 0 of the ListView, which is why
		// hot.getChildAt(0) is used below to reach the carousel and the search view.
		Planets.until(() -> Planets.items(hot) == 3);
		// the carousel above the ranking shows the banner
		Planets.until(() -> hot.getChildAt(0).findViewById(R.id.card_head_root).getVisibility() == View.VISIBLE);
		assertEquals(1, ((ViewPager) hot.getChildAt(0).findViewById(R.id.find_pager)).getAdapter().getCount());
		// rank, name, count text (a first answer shows no moves)
		assertEquals(Arrays.asList("搜索星球", "1", "热闹星球", "0篇内容", "2", "一般星球", "1篇内容", "3", "安静星球", "0篇内容"),
				Planets.rowTexts(hot));

		// the quiet planet gains three followers: pulled again, it has risen two places
		Planets.follow(server, a, quiet);
		Planets.follow(server, b, quiet);
		// Quiet now has 3 followers, more than busy's 2 and middle's 1. The expected order becomes
		// quiet, busy, middle, and each row now ends with the number of places it moved: 2 for
		// quiet, 1 each for the other two.
		Planets.follow(server, Planets.user(server, "丙"), quiet);
		// The pull drives the ranking reload; the wait below polls the adapter item at position 1,
		// the first planet after the header, until it becomes the quiet planet.
		Planets.pull(page(main, HotDomainFragment.class).getView().findViewById(R.id.top_domain_refresh_view));
		Planets.until(() -> "安静星球".equals(((DomainInfo) hot.getItemAtPosition(1)).getName()));
		assertEquals(Arrays.asList("搜索星球", "1", "安静星球", "0篇内容", "2", "2", "热闹星球", "0篇内容", "1",
				"3", "一般星球", "1篇内容", "1"), Planets.rowTexts(hot));

		// a row opens its planet; the header searches
		Views.row(hot, "热闹星球").performClick();
		// getNextStartedActivity takes the intent off the queue, so the next assertion sees only
		// what the search header started.
		assertEquals(ArticleListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		hot.getChildAt(0).findViewById(R.id.search_view).performClick();
		assertEquals(SearchDomainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the new tab: newest first, with the time of the last change
		View tabs = page(main, TopDomainFragment.class).getView();
		// This click is on the tab title inside TopDomainFragment's view and must move the pager
		// to index 1. The NewDomainFragment's RecyclerView uses the same id and is found inside
		// that fragment's own view.
		tabs.findViewById(R.id.new_domain_list).performClick();
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.top_domain_fragment);
		assertEquals(1, pager.getCurrentItem());
		Planets.until(() -> page(main, NewDomainFragment.class) != null && page(main, NewDomainFragment.class).getView() != null);
		RecyclerView fresh = (RecyclerView) page(main, NewDomainFragment.class).getView().findViewById(R.id.new_domain_list);
		Planets.until(() -> fresh.getAdapter().getItemCount() == 3 && fresh.getChildCount() == 3);
		// The label is built from middle's modifyTime as 今天 plus HH:mm, and the same label is
		// expected on all three rows.
		String today = "今天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(middle.getLong("modifyTime")));
		// The expected order middle, busy, quiet is the reverse of the order in which the planets
		// were created.
		assertEquals(Arrays.asList("一般星球", "1篇内容", today, "热闹星球", "0篇内容", today, "安静星球", "0篇内容", today),
				Views.texts(fresh));

		// "发现" opens Find
		tabs.findViewById(R.id.title_other).performClick();
		Intent find = shadowOf(main).getNextStartedActivity();
		assertEquals(StubActivity.class.getName(), find.getComponent().getClassName());
		// Find is not its own activity; StubActivity hosts it, and the fragment class travels as a
		// Serializable in the "fragment" extra.
		assertEquals(FindFragment.class, find.getSerializableExtra("fragment"));
	}
}
