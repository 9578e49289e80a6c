/*
 * Drives the event planet screen (ActionCardActivity) against the server that AppServerRule
 * provides, switching users with Session.signInAs before each screen is built. The first test
 * follows a guest through several steps: seeing the feed, applying, the owner's approval in the
 * address book, the message board swapping its web page for the chat, and a sent message arriving
 * unread in the owner's IM tribe conversation. The second checks that an owner's pass on his own
 * event does not turn another event's board into the chat. screen fetches the planet's DomainInfo
 * and builds the activity, page and find locate its fragments, current picks the board's one
 * visible page, and collect gathers text views.
 */
package com.solralix.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.ui.WxChattingFragment;
import com.solralix.X1038.R;
import com.solralix.entity.DomainInfo;
import com.solralix.fragment.CommonWebFragment;
import com.solralix.fragment.DynamicFragment;
import com.solralix.fragment.MailListFragment;
import com.solralix.seoul.ActionCardActivity;
import com.solralix.seoul.PhotoPickersActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.test.AppServerRule;
import com.solralix.test.Session;
import com.solralix.utils.DomainUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import appserver.Data;

@RunWith(RobolectricTestRunner.class)
public class EventPlanetTest {

	/**
	 * Each test reaches its server, store tables and config through this field, and the IM login
	 * read at the end also depends on server.config.
	 */
	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@Test
	public void aGuestSignsUpFromTheFeedAndOnceLetInGetsTheChat() throws Exception {
		// ids of their own: the IM of the test JVM outlives each test's server
		JSONObject owner = serverRule.server.store.addUser(new JSONObject().put("id", "86001").put("nick", "星主"));
		JSONObject guest = serverRule.server.store.addUser(new JSONObject().put("id", "86002").put("nick", "小明")
				.put("card", new JSONObject().put("name", "王小明").put("mobile", "13900000001")));
		Events.initApp(serverRule.server); // the IM account prefix
		long now = System.currentTimeMillis();
		// Starts a day ago and ends a day from now, so the event is under way when the screens
		// open.
		JSONObject event = Events.event(serverRule.server, owner, "春季发布会", "北京", now - Events.DAY, now + Events.DAY);
		// One post by the owner, so the guest's feed is expected to hold exactly one card.
		assertEquals(200, Events.call("/m11/house/v/add.json", owner, "homelandId", event.getString("id"),
				"title", "欢迎大家").getInt("status"));

		// the guest: the feed, then signing up
		Session.signInAs(guest);
		ActionCardActivity planet = open(event);
		DynamicFragment feed = page(planet, DynamicFragment.class);
		ListView cards = feed.getView().findViewById(R.id.dynamic_listview);
		TextView apply = feed.getView().findViewById(R.id.apply);
		// Both parts load asynchronously, so the await polls until the single card is listed and
		// the apply button reads "报名", failing after its timeout with the label given.
		Events.await("the feed and the guest's state", () -> cards.getAdapter().getCount() == 1
				&& "报名".equals(apply.getText().toString()));
		feed.getView().findViewById(R.id.send_text_layout).performClick();
		// Robolectric records the post screen's intent without starting it, and this call takes it
		// off the record; planetType 11 matches the type Events.event stores for event planets.
		Intent post = shadowOf(planet).getNextStartedActivity();
		assertEquals(PhotoPickersActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(11, post.getIntExtra("planetType", 0));
		apply.performClick();
		// The button text changing to "审核中" is how the screen shows the application reached the
		// server, so the toast is checked only after it.
		Events.await("the application", () -> "审核中".equals(apply.getText().toString()));
		assertEquals("已提交审核", ShadowToast.getTextOfLatestToast());

		// the owner lets the guest in from the address book
		Session.signInAs(owner);
		// The controller is kept, unlike with open, so the owner's screen can be paused and
		// stopped before the guest signs back in.
		ActivityController<ActionCardActivity> ownScreen = screen(event);
		ActionCardActivity own = ownScreen.get();
		own.findViewById(R.id.action_card_address_book).performClick();
		MailListFragment book = page(own, MailListFragment.class);
		ListView entries = book.getView().findViewById(R.id.lv_mail_list);
		Events.await("the application in the address book", () -> entries.getAdapter().getCount() == 1);
		// A ListView creates its row views only on layout; without measure and layout,
		// getChildAt(0) would be null and the adopt button unreachable.
		entries.measure(0, 0);
		entries.layout(0, 0, 480, 800);
		entries.getChildAt(0).findViewById(R.id.tv_adopt).performClick();
		// Polls the server's store rather than the screen, since the approval lands there; status
		// 10 is the same value the guest's screen must report later.
		Events.await("the guest let in", () -> serverRule.server.store.table("guests").get(0).getInt("status") == 10);
		ownScreen.pause().stop(); // the owner leaves the event (its chat page was on the owner's screen)

		// the guest, on the message board at once: the chat replaces the enrol page when the answer comes
		Session.signInAs(guest);
		ActionCardActivity again;
		// the server answers once the page is up: the guests table is held until then
		synchronized (serverRule.server.store.table("guests")) {
			again = Robolectric.buildActivity(ActionCardActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					ActionCardActivity.class).putExtra("domain", planet.getIntent().getSerializableExtra("domain"))).setup().get();
			again.findViewById(R.id.action_card_tribe).performClick();
			View pager = again.findViewById(R.id.action_card_viewpager);
			// The pager builds its pages' views only once laid out, and current counts only
			// fragments that have a view.
			pager.measure(0, 0);
			pager.layout(0, 0, 480, 800);
			assertTrue(current(again) instanceof CommonWebFragment);
		}
		// A final copy, because the lambda below cannot capture again, which is assigned inside
		// the block.
		final ActionCardActivity joined = again;
		// addressBookStauts is static on ActionCardActivity, so it holds the last status any
		// screen in the process set; the fragment check ties the wait to this screen.
		Events.await("the chat", () -> ActionCardActivity.addressBookStauts == 10 && current(joined) instanceof WxChattingFragment);

		// let in, the guest is in the event's tribe: a message reaches the owner unread
		List<TextView> bar = new ArrayList<TextView>();
		// collect lists text views in layout order, so the loop fills the input before reaching
		// the "发送" button, provided the input comes first in the chat page's layout.
		collect(current(joined).getView(), bar);
		for (TextView view : bar) {
			if (view instanceof EditText) {
				view.setText("几点签到？");
			} else if ("发送".contentEquals(view.getText())) {
				view.performClick();
			}
		}
		// The owner's IM instance in this same JVM, keyed by the server's loginPre plus the
		// owner's id given when the owner was added.
		YWIMKit ownersIm = YWAPI.getIMKitInstance(serverRule.server.config.getString("loginPre") + "86001",
				SolralixSeoulApplication.ALI_APPKEY);
		long tribe = event.getLong("bevyId");
		// getTribeConversation stays null until the first tribe message arrives, hence the null
		// check before reading an unread count of 1.
		Events.await("the owner's unread message", () -> ownersIm.getConversationService().getTribeConversation(tribe) != null
				&& ownersIm.getConversationService().getTribeConversation(tribe).getUnreadCount() == 1);
		assertEquals("几点签到？", ownersIm.getConversationService().getTribeConversation(tribe)
				.getLastestMessage().getMessageBody().getContent());
	}

	@Test
	public void anOwnersChatIsNotCarriedOverToAnotherEventHeHasNotJoined() throws Exception {
		JSONObject host = serverRule.server.store.addUser(new JSONObject().put("id", "86011").put("nick", "主办方"));
		JSONObject visitor = serverRule.server.store.addUser(new JSONObject().put("id", "86012").put("nick", "小红"));
		Events.initApp(serverRule.server);
		long now = System.currentTimeMillis();
		// The visitor owns this event and the host owns the other, so the visitor has no enrolment
		// in the other one.
		JSONObject his = Events.event(serverRule.server, visitor, "读书会", "上海", now - Events.DAY, now + Events.DAY);
		JSONObject other = Events.event(serverRule.server, host, "秋季发布会", "北京", now - Events.DAY, now + Events.DAY);

		// his own event first: the owner's enrolment is a pass
		Session.signInAs(visitor);
		ActivityController<ActionCardActivity> ownScreen = screen(his);
		// Opening his own event sets the static status to ADDRESS_PASS, the value that must not
		// carry over into the next event.
		Events.await("the owner's enrolment", () -> ActionCardActivity.addressBookStauts == ActionCardActivity.ADDRESS_PASS);
		ownScreen.pause().stop();

		// then an event he has not applied to: its message board is the apply page, before and after the answer
		ActionCardActivity planet;
		// The same hold as in the first test: the board is checked while the other event's status
		// is still unanswered, so the static field still carries ADDRESS_PASS.
		synchronized (serverRule.server.store.table("guests")) {
			planet = open(other);
			planet.findViewById(R.id.action_card_tribe).performClick();
			View pager = planet.findViewById(R.id.action_card_viewpager);
			pager.measure(0, 0);
			pager.layout(0, 0, 480, 800);
			assertTrue("the apply page, not the chat", current(planet) instanceof CommonWebFragment);
		}
		// Once the block ends, the answer sets ADDRESS_UNPASS, and the board must stay the apply
		// page both before and after it.
		Events.await("his enrolment", () -> ActionCardActivity.addressBookStauts == ActionCardActivity.ADDRESS_UNPASS);
		assertTrue("still the apply page", current(planet) instanceof CommonWebFragment);
	}

	/** Opens the event planet the way the app does: its info from the server, then the planet screen. */
	private static ActionCardActivity open(JSONObject event) throws Exception {
		return screen(event).get();
	}

	/**
	 * Asks for planet type "11" by the event's id. The callback writes into a one-element array
	 * because a lambda cannot assign a local, and the await holds until the array is filled. The
	 * controller is returned after setup, so the activity is already resumed.
	 */
	private static ActivityController<ActionCardActivity> screen(JSONObject event) throws Exception {
		final DomainInfo[] info = new DomainInfo[1];
		DomainUtils.getDomainInfo(RuntimeEnvironment.getApplication(), "11", event.getString("id"),
				bundle -> info[0] = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO));
		Events.await("the planet's info", () -> info[0] != null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionCardActivity.class).putExtra("domain", info[0]);
		return Robolectric.buildActivity(ActionCardActivity.class, intent).setup();
	}

	private static <T extends Fragment> T page(ActionCardActivity planet, Class<T> type) throws Exception {
		// Waits until the fragment is attached and its view created, because a fragment found
		// without a view would make the callers' getView() null; the lookup then runs again to
		// return it.
		Events.await(type.getSimpleName(), () -> find(planet, type) != null && find(planet, type).getView() != null);
		return find(planet, type);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T find(ActionCardActivity planet, Class<T> type) {
		// Returns the first fragment of the type in the manager's list, or null when there is
		// none; isInstance is false for null entries.
		for (Fragment fragment : planet.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		return null;
	}

	/** The text views under view, in layout order. */
	private static void collect(View view, List<TextView> found) {
		if (view instanceof TextView) {
			found.add((TextView) view);
		}
		// Depth first, with each view added before its children; the instanceof in the condition
		// ends the loop at once for a view that is not a group.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), found);
		}
	}

	/** The message board's page when only one page fills it, else null. */
	private static Fragment current(ActionCardActivity planet) {
		Fragment shown = null;
		for (Fragment fragment : planet.getSupportFragmentManager().getFragments()) {
			// Only fragments with a view count. During the swap from web page to chat both may
			// have one, and null is then returned so the awaits keep polling; null is also
			// returned when neither is shown.
			if (fragment.getView() != null && (fragment instanceof WxChattingFragment || fragment instanceof CommonWebFragment)) {
				if (shown != null) {
					return null;
				}
				shown = fragment;
			}
		}
		return shown;
	}
}
