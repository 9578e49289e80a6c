/*
 * Robolectric tests of a card's action screen, opened from a row's manage icon in planet 1's text
 * feed. They cover pinning, making headlines, reporting and deleting. Each action is checked in
 * the screen's labels, the toast, the card the server stored and the list. Which actions a screen
 * offers depends on who is signed in.
 */
package com.solralix.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.entity.CardInfo;
import com.solralix.local.Constants;
import com.solralix.local.WritePidConfig;
import com.solralix.seoul.CardActivity;
import com.solralix.seoul.CardManageActivity;
import com.solralix.seoul.ConfigActivity;
import com.solralix.seoul.R;
import com.solralix.test.AppServerRule;
import com.solralix.test.Views;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import appserver.Data;
import in.srain.cube.views.ptr.PtrFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class CardActionsTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	/**
	 * Constants.PID is static and the first test picks the 1001 variant, so it is set back after
	 * each test to keep that choice out of the tests that follow.
	 */
	@After
	public void appVariant() {
		Constants.PID = WritePidConfig.WRITE_PID;
	}

	@Test
	public void theOwnerPinsAndStaffMakesHeadlines() throws Exception {
		// 老王 owns the planet and is staff; headlines are offered in the 1001 variant
		Cards.load(rule.server, new JSONObject().put("id", "20001").put("nick", "老王").put("isInsideUser", 1));
		Cards.pick(Robolectric.buildActivity(ConfigActivity.class).setup().get(), "1001");
		CardActivity feed = (CardActivity) Cards.open(Cards.planet(1), 1);
		ListView list = (ListView) feed.findViewById(R.id.list_datas);

		CardManageActivity manage = manage(feed, list, "文字20");
		assertEquals("置顶", text(manage, R.id.top_choice));
		assertEquals(View.GONE, manage.findViewById(R.id.report_layout).getVisibility());
		// Pinning closes the action screen and sets pinned on the stored card; the list is pulled
		// to refresh before the pin is looked for there.
		click(manage, R.id.top);
		assertTrue(manage.isFinishing());
		assertEquals(1, card("文字20").optInt("pinned"));
		Cards.show(list, 0);
		Cards.pull((PtrFrameLayout) feed.findViewById(R.id.ptr));
		// After the refresh the pinned card leads at position 1, with topStatus 1 and its row's
		// pin marker shown.
		assertEquals("文字20", item(list, 1).getContent());
		assertEquals(1, item(list, 1).getTopStatus());
		assertEquals(View.VISIBLE, Views.row(list, "文字20").findViewById(R.id.top).getVisibility());

		// The screen is opened again for each action, and its label now offers to undo the pin.
		manage = manage(feed, list, "文字20");
		assertEquals("取消置顶", text(manage, R.id.top_choice));
		click(manage, R.id.top);
		assertEquals(0, card("文字20").optInt("pinned"));

		manage = manage(feed, list, "文字20");
		assertEquals("上头条", text(manage, R.id.headline_btn_text));
		click(manage, R.id.headline);
		assertEquals("已推荐到头条", ShadowToast.getTextOfLatestToast());
		assertEquals(1, card("文字20").optInt("top"));
		// A headline sets top to 1 and headlineType to "1" on the stored card; the second click
		// clears top again.
		assertEquals("1", card("文字20").optString("headlineType"));
		manage = manage(feed, list, "文字20");
		assertEquals("取消头条", text(manage, R.id.headline_btn_text));
		click(manage, R.id.headline);
		assertEquals(0, card("文字20").optInt("top"));
	}

	@Test
	public void pinningASecondCardUnpinsTheFirstInTheList() throws Exception {
		Cards.load(rule.server, new JSONObject().put("id", "20001").put("nick", "老王"));
		CardActivity feed = (CardActivity) Cards.open(Cards.planet(1), 1);
		ListView list = (ListView) feed.findViewById(R.id.list_datas);
		click(manage(feed, list, "文字20"), R.id.top);
		// the second pin, with no pull in between, takes the head from the first
		click(manage(feed, list, "文字21"), R.id.top);
		// The list itself moves 文字21 to the head, and 文字20's screen offers to pin again, so only
		// one card stays pinned there.
		assertEquals("文字21", item(list, 1).getContent());

		CardManageActivity manage = manage(feed, list, "文字20");
		assertEquals("置顶", text(manage, R.id.top_choice));
	}

	@Test
	public void aReaderReportsOthersCardsAndDeletesTheirOwn() throws Exception {
		JSONObject me = Cards.load(rule.server, new JSONObject().put("nick", "看客"));
		CardActivity feed = (CardActivity) Cards.open(Cards.planet(1), 1);
		ListView list = (ListView) feed.findViewById(R.id.list_datas);

		// On another user's card a plain reader gets neither delete nor pin.
		CardManageActivity manage = manage(feed, list, "文字21");
		assertEquals(View.GONE, manage.findViewById(R.id.delete_layout).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.top).getVisibility());
		click(manage, R.id.report);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		// The report is stored with the reader's id, and a second report of the same card is
		// refused with a toast.
		assertEquals(me.getString("id"), rule.server.store.table("reports").get(0).getString("uid"));
		click(manage(feed, list, "文字21"), R.id.report);
		assertEquals("您已经举报过了", ShadowToast.getTextOfLatestToast());

		((EditText) feed.findViewById(R.id.send_content)).setText("说错了");
		feed.findViewById(R.id.send).performClick();
		Cards.idle();
		// A card the reader posted through the send box is their own, so its screen hides report
		// and offers delete.
		manage = manage(feed, list, "说错了");
		assertEquals(View.GONE, manage.findViewById(R.id.report_layout).getVisibility());
		click(manage, R.id.delete);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Delete takes the card out of the server's store and out of the list rows.
		assertNull(card("说错了"));
		assertNull(Views.row(list, "说错了"));
	}

	/** Opens the actions of the card through its row's manage icon. */
	private static CardManageActivity manage(Activity feed, ListView list, String content) throws Exception {
		Cards.click(list, content, R.id.tiezi_manage);
		// Cards.start brings up the action screen from the intent that the row's click started.
		return Cards.start(shadowOf(feed).getNextStartedActivity());
	}

	private static void click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		// Clicks send requests to the server, so this waits for them before the test reads any
		// state.
		Cards.idle();
	}

	private JSONObject card(String content) {
		// Reads the card straight from the server's data by its content; the result is null once
		// no card has that content.
		return Data.find(new Data(rule.server).cards(), "content", content);
	}

	private static CardInfo item(ListView list, int position) {
		return (CardInfo) list.getAdapter().getItem(position);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
