/*
 * Drives MineFragment inside a StubActivity under Robolectric against the local AppServer that
 * AppServerRule runs. Before each test, the server is loaded with the users data file and user
 * 20001 is signed in. Each test opens a profile page through profilePage, which puts the request
 * type and user id into the fragment's bundle. It then waits with Users.until, which runs the main
 * looper with frames, until the pages' network loads reach the views, and only then asserts on
 * texts and list row counts. tearDown waits for every pending call so none outlives the test's
 * looper.
 */
package com.solralix.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.cards.Cards;
import com.solralix.entity.UserInfo;
import com.solralix.fragment.MineFragment;
import com.solralix.fragment.MineInfoFragment;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import appserver.Data;
import in.srain.cube.views.ptr.PtrFrameLayout;

/** A profile page (MineFragment): header and counts, the user's cards and planets, following. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Gives each test its own running server; setUp and the tests reach its data and port through
	 * rule.server and rule.port.
	 */
	@Rule
	public AppServerRule rule = new AppServerRule();

	@Before
	public void setUp() throws Exception {
		// Runs first because settle waits out the application's own start-up calls and then resets
		// userInfo to a logged-out UserInfo. A sign-in made before it would be wiped.
		Users.settle();
		Users.people(rule.server);
		// Signs in as 20001, so REQUEST_TYPE_MINE pages below are that user's own profile unless a
		// test replaces userInfo.
		Users.signIn(rule.server, "20001");
	}

	@After
	public void tearDown() throws Exception {
		// Only waits for pending AjaxCallback calls to end, up to 5 s; it asserts nothing about
		// the page.
		Users.drain();
	}

	private static ActivityController<StubActivity> profilePage(int requestType, String uid) {
		Bundle bundle = new Bundle();
		// MineFragment reads both values from this bundle; a null uid, as the own-page tests pass,
		// leaves the user to be taken from the signed-in session.
		bundle.putInt(MineFragment.REQUEST_TYPE, requestType);
		bundle.putString(MineFragment.USER_ID, uid);
		// Returns the controller after setup(), so the activity is already created, started and
		// resumed.
		return Users.stubController(MineFragment.class, bundle);
	}

	private static StubActivity profile(int requestType, String uid) {
		return profilePage(requestType, uid).get();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
	 * current layout has no such view.
	 */
	private static String text(StubActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Rows of a list, without its header and footer. */
	private static int rows(StubActivity activity, int id) {
		ListView list = activity.findViewById(id);
		// Counts data rows only, e.g. an adapter with 2 cards, one header and one footer has count
		// 4 and gives 2 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void anotherUsersPageShowsHerCardsAndPlanets() throws Exception {
		ActivityController<StubActivity> controller = profilePage(MineFragment.REQUEST_TYPE_HER, "20002");
		// Waits for both the nickname in the title and her two cards before recreating, so the
		// recreation starts from a fully loaded page.
		Users.until(() -> "小红".equals(text(controller.get(), R.id.title_title)) && rows(controller.get(), R.id.card_list) == 2);
		// made again, as a turn of the device does, it is still her page
		controller.recreate();
		// recreate() builds a new activity instance, so the page must be fetched again; the old
		// reference would point at the destroyed one.
		StubActivity page = controller.get();
		// Lets the requests the new activity started end first, so the following assertion checks
		// the title right after they land.
		Users.drain();
		assertEquals("小红", text(page, R.id.title_title));
		Users.until(() -> "小红".equals(text(page, R.id.title_title)) && rows(page, R.id.card_list) == 2);
		assertEquals("小红", text(page, R.id.nick));
		assertEquals("帖子 2", text(page, R.id.content_count));
		assertEquals("星球 1", text(page, R.id.domain_count));
		assertEquals("关注", text(page, R.id.follow_status));

		// Switching to the planets tab fills domain_list, a list separate from card_list.
		page.findViewById(R.id.mine_domain).performClick();
		Users.until(() -> rows(page, R.id.domain_list) == 1);
	}

	@Test
	public void ownPageShowsMyCards() throws Exception {
		StubActivity page = profile(MineFragment.REQUEST_TYPE_MINE, null);
		// The own page of 20001 starts with one card, which later sets the card total below to 44
		// plus 1.
		Users.until(() -> rows(page, R.id.card_list) == 1);
		assertEquals("我的", text(page, R.id.title_title));
		assertEquals("小明", text(page, R.id.nick));
		assertEquals("帖子 1", text(page, R.id.content_count));
	}

	@Test
	public void ownPageLoadsEachPageOfCardsAndPlanetsOnceAndAFailedPageAgain() throws Exception {
		Data data = new Data(rule.server);
		for (int i = 1; i <= 44; i++) {
			// Cards 1 to 25 each go on a new planet of 20002, and cards 26 to 44 on the existing
			// planet 30001. All 44 are posted by 20001, giving 45 cards on the page with the one
			// it already had.
			JSONObject planet = i <= 25 ? data.addHomeland(new JSONObject().put("name", "星球" + i).put("planetType", 1), rule.server.store.user("20002")) : data.homeland("30001");
			data.addCard(new JSONObject().put("content", "卡片" + i), rule.server.store.user("20001"), planet);
		}
		StubActivity page = profile(MineFragment.REQUEST_TYPE_MINE, null);
		// Pages of 20 cards: the first load shows 20 and a scroll to the end gives 40. A scroll
		// while the server is stopped fails, and after the restart the next scroll loads the last
		// 5, giving 45.
		Users.pages(rule, page.findViewById(R.id.card_list), 20, 40, 45);
		page.findViewById(R.id.mine_domain).performClick();
		// Planets come in pages of 11: 11, then 22, then the failed page reloaded gives 26.
		Users.pages(rule, page.findViewById(R.id.domain_list), 11, 22, 26);
	}

	@Test
	public void loggedOutOwnPageEndsItsPullAndHidesTheFooter() throws Exception {
		// Replaces the signed-in user from setUp with an empty UserInfo, so this own page has no
		// user to load.
		SolralixSeoulApplication.userInfo = new UserInfo();
		StubActivity page = profile(MineFragment.REQUEST_TYPE_MINE, null);
		ListView cards = page.findViewById(R.id.card_list);
		PtrFrameLayout pull = page.findViewById(R.id.card_ptr_view);
		// a pull let go past the header's height: the header is loading and the handler runs
		ReflectionHelpers.setField(pull, "mStatus", PtrFrameLayout.PTR_STATUS_LOADING);
		ReflectionHelpers.callInstanceMethod(pull, "performRefresh");
		// The refresh handler must end the pull even with no user; otherwise isRefreshing stays
		// true and the wait fails after 10 s.
		Users.until(() -> !pull.isRefreshing());
		Cards.scrollToEnd(cards);
		// The adapter's last item is the load-more footer, which must be hidden when logged out
		// rather than showing a loading row.
		assertEquals(View.GONE, cards.getAdapter().getView(cards.getAdapter().getCount() - 1, null, cards).getVisibility());
	}

	@Test
	public void logoutEmptiesMyPlanetsWhenTheProfileComesBack() throws Exception {
		ActivityController<StubActivity> controller = profilePage(MineFragment.REQUEST_TYPE_MINE, null);
		StubActivity page = controller.get();
		ListView planets = page.findViewById(R.id.domain_list);
		page.findViewById(R.id.mine_domain).performClick();
		// Waits until a planet row view actually exists, so the later null check proves it was
		// removed rather than never drawn.
		Users.until(() -> rows(page, R.id.domain_list) == 1 && planets.findViewById(R.id.domain_name) != null);

		// The profile is paused while another page logs out, as when the user leaves it. Its
		// resume below is what must notice the logout.
		controller.pause();
		StubActivity me = Users.stub(MineInfoFragment.class, new Bundle());
		TextView login = me.findViewById(R.id.mine_login);
		// Opens the logout confirmation; its positive button confirms, and the label turning back
		// to 登录 shows the logout finished.
		login.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Users.until(() -> "登录".equals(login.getText().toString()));

		// Resuming the paused profile must clear the planets, since the user is now logged out.
		controller.resume();
		// Waiting for isLayoutRequested to be false makes the list lay out after its adapter
		// emptied, so findViewById sees current children and not stale rows.
		Users.until(() -> rows(page, R.id.domain_list) == 0 && !planets.isLayoutRequested());
		assertNull(planets.findViewById(R.id.domain_name));
	}

	@Test
	public void followBackMakesMutualAndUnfollowEndsIt() throws Exception {
		StubActivity page = profile(MineFragment.REQUEST_TYPE_HER, "20002");
		Users.until(() -> "小红".equals(text(page, R.id.title_title)));
		TextView follow = page.findViewById(R.id.follow_status);

		// A follow sends a request to the server; the label changes only after the answer, and the
		// store then holds one follow row with toUid 20002.
		follow.performClick();
		Users.until(() -> "已关注".equals(follow.getText().toString()));
		assertEquals(1, Data.list(rule.server.store.table("userFollows"), "toUid", "20002").size());

		// 小红 follows back from her own device
		rule.server.store.table("userFollows").add(new JSONObject().put("uid", "20002").put("toUid", "20001"));
		// A fresh page is opened because the follow status is read when the page loads; the
		// existing page would not see the row written straight into the store.
		StubActivity again = profile(MineFragment.REQUEST_TYPE_HER, "20002");
		TextView mutual = again.findViewById(R.id.follow_status);
		Users.until(() -> "已相互关注".equals(mutual.getText().toString()));
		// User 20002 has no card info, so tapping her header shows this toast instead of opening
		// anything.
		again.findViewById(R.id.head_nick_layout).performClick();
		Users.toast("该用户还没有名片信息");

		mutual.performClick();
		Users.until(() -> "关注".equals(mutual.getText().toString()));
		// Unfollowing removes 20001's row. The row 20002 added earlier has toUid 20001, so the
		// count for toUid 20002 drops to 0 while that row stays.
		assertEquals(0, Data.list(rule.server.store.table("userFollows"), "toUid", "20002").size());
	}
}
