package com.solralix.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.solralix.cards.Cards;
import com.solralix.entity.UserInfo;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Wait;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import appserver.AppServer;

/** Shared steps of the users tests: the data file, starting screens, following navigation, waiting. */
class Users {

	/** Lets the application's own start-up calls (made before the server ran) end; starts logged out. */
	static void settle() throws Exception {
		Wait.until(10000, () -> AjaxCallback.pendingCount() == 0);
		SolralixSeoulApplication.userInfo = new UserInfo();
	}

	/** Lets the calls a test started end, so none is left waiting for a looper that is gone. */
	static void drain() throws Exception {
		Wait.until(5000, () -> AjaxCallback.pendingCount() == 0);
	}

	/** Loads src/test/resources/users/people.json: users 20001 小明, 20002 小红, 20003 小刚, a planet, cards. */
	static void people(AppServer server) throws Exception {
		server.load(new File(Users.class.getResource("/users/people.json").toURI()));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** StubActivity hosting the fragment, as the app opens its pages. */
	static StubActivity stub(Class<? extends Fragment> fragment, Bundle bundle) {
		return stubController(fragment, bundle).get();
	}

	/** The same, with its controller, to pause, recreate or close the page. */
	static ActivityController<StubActivity> stubController(Class<? extends Fragment> fragment, Bundle bundle) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StubActivity.class);
		intent.putExtra("fragment", fragment);
		intent.putExtra("bundle", bundle);
		return Robolectric.buildActivity(StubActivity.class, intent).setup();
	}

	/** The activity from started last, which must be of the type; null type checks nothing. */
	static Intent next(Activity from, Class<? extends Activity> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		if (type != null) {
			assertEquals(type.getName(), intent.getComponent().getClassName());
		}
		return intent;
	}

	/** The page a StubActivity intent opens. */
	static Class<?> page(Intent intent) {
		return (Class<?>) intent.getSerializableExtra("fragment");
	}

	/** Runs the main looper, with frames so lists lay out, until the condition holds. */
	static void until(Callable<Boolean> condition) throws Exception {
		Wait.framesUntil(10000, condition);
	}

	static void toast(String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * A touch and its settling at the list's end load the next page once (second rows); a page whose
	 * request failed (server stopped) is the one the next scroll loads (third rows).
	 */
	static void pages(AppServerRule rule, ListView list, int first, int second, int third) throws Exception {
		until(() -> Cards.cards(list) == first);
		Cards.scrollToEnd(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(second, Cards.cards(list));
		rule.server.stop();
		Cards.scrollToEnd(list);
		rule.server.start(rule.port);
		Cards.scrollToEnd(list);
		assertEquals(third, Cards.cards(list));
	}

	static JSONObject signIn(AppServer server, String uid) throws Exception {
		return com.solralix.test.Session.signIn(server, server.store.user(uid));
	}
}
