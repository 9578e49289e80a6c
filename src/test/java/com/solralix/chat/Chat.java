package com.solralix.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.solralix.local.UserInfoSharePrefrence;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.test.Wait;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;
import appserver.Data;

/** Test steps shared by the chat tests. User ids are fixed per test: the IM of the test JVM outlives each test's server. */
class Chat {

	/** A returning user opens the app: init-app (IM account prefix), the user-info sign-in and the IM login. */
	static JSONObject signIn(AppServer server, String id, String nick) throws Exception {
		// The stored user carries a token; saving id and token before initApp lets initApp sign in
		// as this user.
		final JSONObject user = server.store.addUser(new JSONObject().put("id", id).put("nick", nick));
		Context app = RuntimeEnvironment.getApplication();
		UserInfoSharePrefrence.getInstance(app).saveUserInfo(id, user.getString("token"));
		// A one-element array lets the anonymous receiver set a flag the lambda below can read.
		final boolean[] imLogin = new boolean[1];
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				imLogin[0] = true;
			}
		};
		// The receiver must be registered before initApp, or a quick login broadcast would be
		// missed.
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("com.solralix.alilogin"));
		SolralixSeoulApplication.initApp();
		final String imId = server.config.getString("loginPre") + id;
		// All three conditions are needed: the IM outlives each test, so the kit may still be
		// signed in under an earlier test's id when the broadcast arrives.
		boolean in = Wait.until(10000, () -> imLogin[0] && SolralixSeoulApplication.mIMKit.getUserId().equals(imId)
				&& id.equals(SolralixSeoulApplication.userInfo.getUid()));
		// The receiver is unregistered before any failure is thrown, so it does not stay
		// registered after a failed wait.
		LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
		if (!in) {
			throw new AssertionError("the app did not sign in to the IM as " + imId);
		}
		return user;
	}

	/** The IM account of a user id: the server's account prefix (init-app "loginPre") + the id. */
	static String im(AppServer server, String uid) {
		return server.config.optString("loginPre") + uid;
	}

	/** Another user's phone: that user's IM, signed in. */
	static YWIMKit device(AppServer server, String uid, String nick) throws Exception {
		server.store.addUser(new JSONObject().put("id", uid).put("nick", nick));
		YWIMKit kit = YWAPI.getIMKitInstance(im(server, uid), SolralixSeoulApplication.ALI_APPKEY);
		kit.getLoginService().login(YWLoginParam.createLoginParam(im(server, uid), "x"), null);
		// its notifications are that phone's, not this one's
		kit.setEnableNotification(false);
		return kit;
	}

	/** A planet owned by uid, stored as the planet helpers store one; its tribe id is its bevyId. */
	static JSONObject planet(AppServer server, String ownerUid, String name, int planetType) throws Exception {
		// For name "山野" the description stored is "山野的简介".
		return new Data(server).addHomeland(new JSONObject().put("name", name).put("planetType", planetType)
				.put("descrp", name + "的简介").put("allow", 1), server.store.user(ownerUid));
	}

	/** The views of a type under a view (itself included), in layout order. */
	static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(view, type, found);
		return found;
	}

	/** The shown TextView under root with exactly this text, or null. */
	static TextView text(View root, String text) {
		for (TextView view : all(root, TextView.class)) {
			// Only shown views count; contentEquals compares the text's characters, whatever
			// CharSequence type holds them.
			if (view.isShown() && text.contentEquals(view.getText())) {
				return view;
			}
		}
		return null;
	}

	static void click(View root, String text) {
		TextView view = text(root, text);
		if (view == null) {
			throw new AssertionError("nothing shows " + text);
		}
		view.performClick();
	}

	/** Clicks what handles a tap on the shown text: the text or the nearest parent listening for clicks. */
	static void clickItem(View root, String text) {
		View view = text(root, text);
		if (view == null) {
			throw new AssertionError("nothing shows " + text);
		}
		// The text must sit under some view that has a click listener.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** The next activity the given one starts, waiting for the network calls that lead to it. */
	static Intent started(Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		// Polls for up to 5 s. getNextStartedActivity takes the intent off Robolectric's list, so
		// each call returns the next one.
		if (!Wait.until(5000, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null)) {
			throw new AssertionError(activity + " started nothing");
		}
		return next[0];
	}

	/**
	 * The activity the given one started for a result. Robolectric lists it among the started
	 * activities too (latest first): it is taken off that list as well, so that a later started()
	 * waiting for a network answer is not handed this picker instead.
	 */
	static ShadowActivity.IntentForResult startedForResult(Activity activity) {
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		// The result's intent must be the same object as the latest started activity; the call
		// also takes it off that list.
		if (next == null || shadowOf(activity).getNextStartedActivity() != next.intent) {
			throw new AssertionError(activity + " started nothing for a result last");
		}
		return next;
	}

	/**
	 * Depth-first, parent before children, which gives layout order.
	 */
	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}
}
