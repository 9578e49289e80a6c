/*
 * Tests the events home in two forms. One is the native MainActionFragment list with posters,
 * category tabs, a city choice and paging. The other is the web home in ScheduleMainActivity,
 * whose WebViewClient turns links into activities. The server pages are fetched over their URLs,
 * and links are found in the HTML with a regex. The tests therefore follow what the server renders
 * as well as what the screens do. fetch is also the path Events.call takes to the API.
 */
package com.solralix.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.fragment.MainActionFragment;
import com.solralix.fragment.WebFragment;
import com.solralix.seoul.ActionCardActivity;
import com.solralix.seoul.ActionListActivity;
import com.solralix.seoul.CitySelectActivity;
import com.solralix.local.UserInfoSharePrefrence;
import com.solralix.seoul.ScheduleMainActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventsHomeTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@Test
	public void homeShowsPostersTabsAndTheEventsOfTheChosenCity() throws Exception {
		// Set before initApp so the init call reads it; the value 11 is the planetType that
		// Events.event gives every event.
		serverRule.server.config.put("mainActionType", 1).put("mainActionValue", 11);
		// Blocks until the init call sets InitRequest.verify to 1, so the home below sees the
		// configuration.
		Events.initApp(serverRule.server);
		JSONObject owner = serverRule.server.store.addUser(new JSONObject().put("nick", "星主"));
		long now = System.currentTimeMillis();
		// Starts one day from now and ends one day after that.
		Events.event(serverRule.server, owner, "北京开发者大会", "北京", now + Events.DAY, now + 2 * Events.DAY);
		JSONObject shanghai = Events.event(serverRule.server, owner, "上海设计周", "上海", now + 3 * Events.DAY, now + 4 * Events.DAY);
		// The banner's value is the Shanghai event's id, giving the poster pager exactly one page.
		serverRule.server.store.table("banners").add(new JSONObject().put("picture", "10").put("type", 1)
				.put("planetType", 11).put("value", shanghai.getString("id")).put("homelandId", "0"));
		// The classify row appears as the single header tab, named by its name field.
		serverRule.server.store.table("classifies").add(new JSONObject().put("id", 1).put("name", "会议")
				.put("icon", "0").put("type", "1").put("classifyValue", "11"));

		StubActivity home = Events.page(MainActionFragment.class, new Bundle());
		ListView list = home.findViewById(R.id.main_action_list);
		ViewPager posters = home.findViewById(R.id.main_action_viewpager);
		LinearLayout tabs = home.findViewById(R.id.main_action_header_horizontal_layout);
		// A count of 3 is the two events plus a row without an event name. names skips that row,
		// and clicks below offset by one for it.
		Events.await("events, posters and tabs", () -> list.getAdapter().getCount() == 3
				&& posters.getAdapter() != null && posters.getAdapter().getCount() == 1 && tabs.getChildCount() == 1);
		assertEquals("会议", ((TextView) tabs.getChildAt(0).findViewById(R.id.main_action_tab_item_name)).getText().toString());

		// choose the city
		home.findViewById(R.id.title_back).performClick();
		Intent request = shadowOf(home).peekNextStartedActivity();
		CitySelectActivity cities = Events.next(home, CitySelectActivity.class);
		GridView grid = cities.findViewById(R.id.city_select_gridview);
		// The four areas come from the server, so the grid is filled asynchronously.
		Events.await("areas", () -> grid.getAdapter().getCount() == 4);
		// Without measure and layout the GridView creates no child views, and getChildCount would
		// be 0.
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 800);
		TextView cell = null;
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView text = grid.getChildAt(i).findViewById(R.id.city_select_gridview_text);
			// Keeps the cell whose text is the wanted city; the click below sends that city back
			// as the result.
			if ("上海".equals(text.getText().toString())) {
				cell = text;
			}
		}
		cell.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(cities).getResultIntent());

		TextView title = home.findViewById(R.id.title_back);
		assertEquals("上海", title.getText().toString());
		list.measure(0, 0);
		// A 4000-pixel height lays out every row as a child, since names reads only the rows that
		// exist.
		list.layout(0, 0, 480, 4000);
		// Once the list reloads for the chosen city, only the Shanghai event remains.
		Events.await("the city's events only", () -> names(list).equals(Arrays.asList("上海设计周")));

		// a category tab opens its list
		((TextView) tabs.getChildAt(0).findViewById(R.id.main_action_tab_item_name)).performClick();
		Intent tab = shadowOf(home).getNextStartedActivity();
		assertEquals(ActionListActivity.class.getName(), tab.getComponent().getClassName());
		// The tab passes the chosen city on through KEY_ADDRESS.
		assertEquals("上海", tab.getStringExtra(ActionListActivity.KEY_ADDRESS));

		// an event opens its planet
		list.getChildAt(1 + names(list).indexOf("上海设计周")).performClick();
		Intent card = shadowOf(home).getNextStartedActivity();
		assertEquals(ActionCardActivity.class.getName(), card.getComponent().getClassName());
	}

	@Test
	public void homeListLoadsTheNextPageAtTheEnd() throws Exception {
		serverRule.server.config.put("mainActionType", 1).put("mainActionValue", 11);
		Events.initApp(serverRule.server);
		JSONObject owner = serverRule.server.store.addUser(new JSONObject().put("nick", "星主"));
		// All 21 events share one city value, so each belongs in the same list.
		for (int i = 0; i < 21; i++) {
			Events.event(serverRule.server, owner, "活动" + i, "全国", 0, Events.DAY);
		}
		StubActivity home = Events.page(MainActionFragment.class, new Bundle());
		ListView list = home.findViewById(R.id.main_action_list);
		// The first load leaves 21 rows; the next page adds one, making the 22 awaited below.
		Events.await("the first page", () -> list.getAdapter().getCount() == 21);
		list.measure(0, 0);
		// The 100000-pixel height puts the last row on screen, so a stop in scrolling counts as
		// reaching the end.
		list.layout(0, 0, 480, 100000);
		// The list has no public getter for its scroll listener, so the private mOnScrollListener
		// field is read by reflection.
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Events.await("the second page", () -> list.getAdapter().getCount() == 22);
	}

	@Test
	public void webHomeLinksToACategoryAndItsEventsForTheCity() throws Exception {
		JSONObject owner = serverRule.server.store.addUser(new JSONObject().put("nick", "星主"));
		long now = System.currentTimeMillis();
		Events.event(serverRule.server, owner, "北京开发者大会", "北京", now, now + Events.DAY);
		JSONObject design = Events.event(serverRule.server, owner, "上海设计周", "上海", now, now + Events.DAY);
		// Changes the row that addHomeland returned; this takes effect on the server only if that
		// is the stored row itself.
		design.put("tagId", "7");
		Events.event(serverRule.server, owner, "上海读书会", "上海", now, now + Events.DAY);
		// classifyValue 7 matches the tag just given to the design event, so this category covers
		// that event alone.
		serverRule.server.store.table("classifies").add(new JSONObject().put("id", 1).put("name", "设计")
				.put("icon", "0").put("type", "2").put("classifyValue", "7"));
		// Set before the activity is built, because the web home's URL carries the saved area.
		UserInfoSharePrefrence.getInstance(RuntimeEnvironment.getApplication()).setArea("上海");

		ScheduleMainActivity main = Robolectric.buildActivity(ScheduleMainActivity.class).setup().get();
		WebView web = main.findViewById(R.id.main_action_web);
		String home = shadowOf(web).getLastLoadedUrl();
		// The city is URL-encoded as UTF-8, as the app puts it in the query.
		assertTrue(home, home.contains("city=" + URLEncoder.encode("上海", "UTF-8")));
		String category = link(fetch(home), "ft=5");
		// Handing the link to shouldOverrideUrlLoading stands for a tap on it in the page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, category);

		ActionListActivity list = Events.next(main, ActionListActivity.class);
		assertEquals("设计", ((TextView) list.findViewById(R.id.title_title)).getText().toString());
		WebView listWeb = list.findViewById(R.id.activity_action_list_web);
		String page = fetch(shadowOf(listWeb).getLastLoadedUrl());
		assertTrue(page, page.contains("上海设计周"));
		// Neither the other city's event nor the untagged event in the same city is on the
		// category page.
		assertFalse(page, page.contains("北京开发者大会") || page.contains("上海读书会"));
		shadowOf(listWeb).getWebViewClient().shouldOverrideUrlLoading(listWeb, link(page, "ft=6"));
		// The event screen starts asynchronously after the ft=6 link, so it is awaited before
		// Events.next.
		Events.await("the event planet", () -> shadowOf(list).peekNextStartedActivity() != null);
		ActionCardActivity card = Events.next(list, ActionCardActivity.class);
		assertEquals("上海设计周", ((TextView) card.findViewById(R.id.title_title)).getText().toString());

		// another page of the list's host gets the user's keys over https only
		String other = shadowOf(listWeb).getLastLoadedUrl().replaceFirst("\\?.*", "").replace("index-list", "rules");
		shadowOf(listWeb).getWebViewClient().shouldOverrideUrlLoading(listWeb, other);
		// Over https the page opened in a WebFragment gets token= in its address.
		assertTrue(shadowOf(list).getNextStartedActivity().getBundleExtra("bundle").getString(WebFragment.GOTOURL).contains("token="));
		shadowOf(listWeb).getWebViewClient().shouldOverrideUrlLoading(listWeb, other.replace("https:", "http:"));
		// The same page over http gets no token.
		assertFalse(shadowOf(list).getNextStartedActivity().getBundleExtra("bundle").getString(WebFragment.GOTOURL).contains("token="));
	}

	/** The page at url, fetched the way the WebView would (through the server stand-in). */
	static String fetch(String url) throws Exception {
		// openStream goes to the server the rule runs, and the finally block closes it whether or
		// not reading fails.
		java.io.InputStream in = new URL(url).openStream();
		try {
			// Reads the whole body and decodes it as UTF-8, so Chinese names can be searched as
			// text.
			return new String(com.google.common.io.ByteStreams.toByteArray(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** The first link of the page whose address holds the marker, entities undone. */
	static String link(String page, String marker) {
		// Captures each double-quoted href value, in page order; single-quoted or bare attributes
		// are not matched.
		Matcher links = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		while (links.find()) {
			// HTML escapes & as &amp; inside attributes, so it is undone before matching and
			// before the link is used.
			String href = links.group(1).replace("&amp;", "&");
			if (href.contains(marker)) {
				return href;
			}
		}
		// Reaching here means no link matched; the failure message carries the whole page.
		throw new AssertionError("no " + marker + " link in " + page);
	}

	/** The event names the list shows, in order. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Only laid-out children are read, so the list must have been given a layout tall enough
		// for its rows.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.action_adapter_item_content);
			// Rows without the content view, such as the unnamed row, are skipped.
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}
}
