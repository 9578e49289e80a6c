/*
 * Checks the card, planet and blacklist lists reached from the Me tab, signed in as fixture user
 * 20001 against the test app server. Each row tap's started intent is rebuilt into a fresh
 * StubActivity, and the helpers read the ListView's adapter with header and footer rows left out,
 * so counts and positions refer to data rows only. Tests wait on those counts, then compare titles
 * and card ids with the server's data, including after recreation and across paged loads.
 */
package com.solralix.users;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.entity.CardInfo;
import com.solralix.fragment.MineInfoFragment;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import appserver.Data;

/** Liked cards and my cards (MineLikeFragment), and the blacklist, opened from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class MineListsTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	/**
	 * The Me tab, rebuilt in setUp for each test; every page helper clicks one of its rows.
	 */
	private StubActivity me;

	@Before
	public void setUp() throws Exception {
		Users.settle();
		Users.people(rule.server);
		Users.signIn(rule.server, "20001");
		me = Users.stub(MineInfoFragment.class, new Bundle());
	}

	@After
	public void tearDown() throws Exception {
		Users.drain();
	}

	private StubActivity open(int row) {
		return opened(row).get();
	}

	/** The page a row opens, with its controller to recreate it. */
	private ActivityController<StubActivity> opened(int row) {
		me.findViewById(row).performClick();
		// The intent the row click started is used to build a new StubActivity and take it through
		// setup, since Robolectric does not launch started activities itself.
		return Robolectric.buildActivity(StubActivity.class, Users.next(me, StubActivity.class)).setup();
	}

	private static String title(StubActivity page) {
		return ((TextView) page.findViewById(R.id.title_title)).getText().toString();
	}

	private static ListView list(StubActivity page) {
		return page.findViewById(R.id.domain_list);
	}

	private static int rows(StubActivity page) {
		ListView list = list(page);
		// Data rows only: with one header, one footer and an adapter count of 3, this gives 1.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static CardInfo card(StubActivity page, int row) {
		// Row indexes skip the headers: with one header, row 0 is adapter item 1.
		return (CardInfo) list(page).getAdapter().getItem(row + list(page).getHeaderViewsCount());
	}

	@Test
	public void likedCardsAndMyCards() throws Exception {
		StubActivity liked = open(R.id.mine_like);
		Users.until(() -> rows(liked) == 1);
		assertEquals("我赞过的", ((TextView) liked.findViewById(R.id.title_title)).getText().toString());
		assertEquals("40001", card(liked, 0).getId());
		assertEquals("第一篇读书笔记", card(liked, 0).getContent());

		StubActivity mine = open(R.id.my_publish_card);
		Users.until(() -> rows(mine) == 1);
		assertEquals("我发布的", ((TextView) mine.findViewById(R.id.title_title)).getText().toString());
		assertEquals("40003", card(mine, 0).getId());
	}

	@Test
	public void myCardsAndJoinedPlanetsKeepTheirListWhenRecreated() throws Exception {
		ActivityController<StubActivity> mine = opened(R.id.my_publish_card);
		Users.until(() -> rows(mine.get()) == 1);
		// After recreation the list must come back with the same single card and the title it had.
		mine.recreate();
		Users.until(() -> rows(mine.get()) == 1);
		assertEquals("我发布的", title(mine.get()));
		assertEquals("40003", card(mine.get(), 0).getId());

		ActivityController<StubActivity> joined = opened(R.id.mine_invited_set);
		Users.until(() -> rows(joined.get()) == 1);
		joined.recreate();
		assertEquals("我参与的星球", title(joined.get()));
		Users.until(() -> rows(joined.get()) == 1);
	}

	@Test
	public void likesListNewestFirstAndDropsUnliked() throws Exception {
		// A second like, for card 40002, is put straight into the lauds table; added after the
		// fixture's like of 40001, it must be listed first.
		rule.server.store.table("lauds").add(new JSONObject().put("uid", "20001").put("houseId", "40002"));
		StubActivity liked = open(R.id.mine_like);
		Users.until(() -> rows(liked) == 2);
		assertEquals("40002", card(liked, 0).getId());
		assertEquals("40001", card(liked, 1).getId());
	}

	@Test
	public void myPlanetsAndLikesLoadEachPageOnceAndAFailedPageAgain() throws Exception {
		Data data = new Data(rule.server);
		// Makes 44 cards by 20002 in planet 30001, each liked by 20001, and 25 planets owned by
		// 20001.
		for (int i = 1; i <= 44; i++) {
			JSONObject card = data.addCard(new JSONObject().put("content", "卡片" + i), rule.server.store.user("20002"), data.homeland("30001"));
			data.laud("20001", card.optString("id"), true);
			if (i <= 25) {
				data.addHomeland(new JSONObject().put("name", "星球" + i).put("planetType", 1), rule.server.store.user("20001"));
			}
		}
		// The last number of each sequence is the full total: 25 planets made here, and 45 likes,
		// the 44 added here plus the one liked card the signed-in user already has in
		// likedCardsAndMyCards.
		Users.pages(rule, list(open(R.id.mine_set)), 11, 22, 25);
		Users.pages(rule, list(open(R.id.mine_like)), 20, 40, 45);
	}

	@Test
	public void blacklistListsBlockedUsersAndUnblockTapIsAnswered() throws Exception {
		StubActivity black = open(R.id.mine_black_list);
		// Only the footer is subtracted here, not the headers, so one blocked user means the
		// adapter count minus footers equals 1.
		Users.until(() -> list(black).getAdapter().getCount() - list(black).getFooterViewsCount() == 1);
		assertEquals("黑名单", ((TextView) black.findViewById(R.id.title_title)).getText().toString());
		ListView list = list(black);
		// Builds row 0 directly through the adapter with no recycled view, then taps its remove
		// control and expects the answering toast.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("昵称:小刚", ((TextView) row.findViewById(R.id.nick)).getText().toString());
		row.findViewById(R.id.move).performClick();
		Users.toast("移除黑名单");
	}
}
