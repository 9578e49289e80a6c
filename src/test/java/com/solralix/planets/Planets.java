package com.solralix.planets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.solralix.db.AppDB;
import com.solralix.db.entity.TopDomainEntity;
import com.solralix.entity.ExpandMainInfo;
import com.solralix.entity.UserInfo;
import com.solralix.local.InitMainPageData;
import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.R;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.test.Views;
import com.solralix.test.Wait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import appserver.AppServer;
import appserver.Data;

/** Shared steps of the planet tests: planet types, planets made on the server, finding rows on screen. */
class Planets {

	/**
	 * The start of each test: the app signed out with no pinned planets (tests share the process
	 * and its database, and each new server numbers its rows from the same ids again), and the
	 * planet types of init-app ("planets"): 1 text, 3 article, 4 voice, 12 sign-in.
	 */
	static void planetTypes(AppServer server) throws Exception {
		// the application's own start-up calls ran before the server did: let them end first
		Wait.until(30000, () -> AjaxCallback.pendingCount() == 0);
		// A fresh UserInfo is the signed-out state; a test that needs a user signs in after this
		// call.
		SolralixSeoulApplication.userInfo = new UserInfo();
		// Pinned planets live in the local database, which outlives one test. A null where clause
		// deletes every row.
		AppDB.getInstance().getDb().delete(TopDomainEntity.TOP_DOMAIN_TABLE, null, null);
		// put replaces any earlier "planets" value in the config, so these four types are the
		// whole list.
		server.config.put("planets", new JSONArray()
				.put(new JSONObject().put("planetType", 1).put("name", "文字").put("icon", 501).put("smallIcon", 511))
				.put(new JSONObject().put("planetType", 3).put("name", "文章").put("icon", 503).put("smallIcon", 513))
				.put(new JSONObject().put("planetType", 4).put("name", "声音").put("icon", 504).put("smallIcon", 514))
				.put(new JSONObject().put("planetType", 12).put("name", "签到").put("icon", 512).put("smallIcon", 522)));
	}

	/** A planet of the type, created on the server by owner (who follows it). */
	static JSONObject planet(AppServer server, JSONObject owner, String name, int planetType) throws Exception {
		// The tag fields are empty strings and the description comes from the name, e.g. "安静星球"
		// gets "安静星球的简介".
		return new Data(server).addHomeland(new JSONObject().put("name", name).put("planetType", planetType)
				.put("icon", 600).put("descrp", name + "的简介").put("tagName", "").put("tagId", ""), owner);
	}

	static void follow(AppServer server, JSONObject user, JSONObject planet) throws Exception {
		new Data(server).follow(user.getString("id"), planet.getString("id"));
	}

	/** A user that is not signed in on the device. */
	static JSONObject user(AppServer server, String nick) throws Exception {
		return server.store.addUser(new JSONObject().put("nick", nick));
	}

	/** The home screen with this flavour's tabs (PID 1038: interest, rankings, messages, me), on the tab at index. */
	static ExpandMainActivity home(int index) {
		// Clearing first keeps an earlier test's tabs in this process from adding to the bar;
		// initXFANSData then refills it.
		SolralixSeoulApplication.tabs.clear();
		InitMainPageData.initXFANSData();
		// setup() has run by here, so the bottom bar's children exist. index counts from 0 in the
		// order the doc comment lists.
		ExpandMainActivity main = start(ExpandMainActivity.class, new Intent());
		((ViewGroup) main.findViewById(R.id.expand_main_bottom_tabs)).getChildAt(index).performClick();
		return main;
	}

	/** The home screen with the one tab of that type, which ExpandMainActivity makes (KP's planet tab is type 4). */
	static ExpandMainActivity homeOf(int tabType) {
		// Name and icons are fixed values; only the type varies between callers.
		ExpandMainInfo tab = new ExpandMainInfo();
		tab.setName("tab");
		tab.setType(tabType);
		tab.setIconOnId(R.mipmap.learn_on);
		tab.setIconOffId(R.mipmap.learn_off);
		// The list is replaced, not appended to, so the screen gets exactly this one tab.
		SolralixSeoulApplication.tabs.clear();
		SolralixSeoulApplication.tabs.add(tab);
		return start(ExpandMainActivity.class, new Intent());
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup() takes the activity through create, start, resume and visible before returning
		// it.
		return controller.setup().get();
	}

	/** Runs the main looper (with frames, so lists lay out) until the condition holds. */
	static void until(Callable<Boolean> condition) throws Exception {
		Wait.framesUntil(30000, condition);
	}

	/**
	 * Ends a pull-to-refresh gesture on the frame: its handler's onRefreshBegin, which is what the
	 * library calls once a pull is released (its own scroll animation never ends under a paused clock).
	 */
	static void pull(View frame) throws Exception {
		// mPtrHandler is private in PtrFrameLayout, so it is read by reflection. A different field
		// name makes this throw NoSuchFieldException.
		Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
		handler.setAccessible(true);
		((PtrHandler) handler.get(frame)).onRefreshBegin((PtrFrameLayout) frame);
	}

	/** The list's rows without its headers and footers. */
	static int items(ListView list) {
		// Example: a list with one search header, three planets and no footer gives 4 - 1 - 0 = 3.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Shows the list's last row and ends a scroll there, as a user's fling to the bottom does. */
	static void scrollToEnd(AbsListView list) throws Exception {
		// setSelection only asks for the position; the wait lets layout bring the last row on
		// screen.
		list.setSelection(list.getCount() - 1);
		until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// No real fling happens, so the list's own scroll listener is told directly that scrolling
		// has stopped.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The texts of all the list's rows, on screen or not, as its adapter draws them. */
	static List<String> rowTexts(AdapterView<?> list) {
		List<String> texts = new ArrayList<String>();
		// A ListView's adapter count includes its header and footer views, so their texts come
		// first and last. The ranking's "搜索星球" header appears this way.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convert view makes the adapter build a fresh row for every position, so rows
			// off screen are read too.
			texts.addAll(Views.texts(list.getAdapter().getView(i, null, list)));
		}
		return texts;
	}

	/** Taps the shown item of an AdapterView whose row has the text, as its item click listener hears it. */
	static void tapItem(AdapterView<?> list, String text) {
		// The row has to be one the list is showing. Its position counts headers, as
		// performItemClick expects.
		View row = Views.row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}
}
