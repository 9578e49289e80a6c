package com.solralix.cards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import com.androidquery.callback.AjaxCallback;
import com.solralix.entity.DomainInfo;
import com.solralix.request.InitRequest;
import com.solralix.seoul.LaunchActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.test.Session;
import com.solralix.test.Views;
import com.solralix.test.Wait;
import com.solralix.utils.DomainUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.WeakHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import appserver.AppServer;

/** Shared steps of the card tests: the run's data file, opening a planet as the app does, reading lists. */
public class Cards {

	/** Planet ids of the data file, by planet type (21000 + type). */
	static String planet(int type) {
		return String.valueOf(21000 + type);
	}

	/** Loads src/test/resources/cards/feeds.json (a planet of each type 1-9 with cards) and signs in with the profile. */
	static JSONObject load(AppServer server, JSONObject profile) throws Exception {
		// the application's own start-up calls ran before the server did: let them end first
		Wait.until(30000, () -> AjaxCallback.pendingCount() == 0);
		server.load(new File(Cards.class.getResource("/cards/feeds.json").toURI()));
		return Session.signIn(server, profile);
	}

	/** Opens the planet the way a tap on it does (DomainUtils.clickCard) and starts the screen it asks for. */
	static Activity open(String homelandId, int planetType) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final DomainInfo[] found = new DomainInfo[1];
		DomainUtils.getDomainInfo(app, String.valueOf(planetType), homelandId, new DomainUtils.requestCallBackListener() {
			@Override
			public void callBack(Bundle bundle) {
				found[0] = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
			}
		});
		until(() -> found[0] != null);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DomainUtils.clickCard(host, found[0], null, found[0].getDomainChatGroup());
		return start(shadowOf(host).getNextStartedActivity());
	}

	/**
	 * Starts the app from its launcher with the server's init-app naming the planet as the sub-app
	 * (subAppPlanetType, subAppHomelandId): its feed is the first tab of the main screen.
	 */
	static Fragment subApp(AppServer server, int planetType) throws Exception {
		server.config.put("subAppPlanetType", planetType).put("subAppHomelandId", Integer.parseInt(planet(planetType)));
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
		until(() -> InitRequest.SUB_APP_PLANET_TYPE == planetType);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		start(shadowOf(launch).getNextStartedActivity());
		return SolralixSeoulApplication.tabs.get(0).getFragment();
	}

	private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<Activity, ActivityController<?>>();

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** The controller of an activity that start() started, to pause, resume or close it. */
	static ActivityController<?> controller(Activity activity) {
		return controllers.get(activity);
	}

	/** Runs the main looper (with frames, so lists lay out) until the condition holds. */
	static void until(Callable<Boolean> condition) throws Exception {
		Wait.framesUntil(10000, condition);
	}

	/** Lets the pending network calls end and their answers show. */
	static void idle() throws Exception {
		until(() -> AjaxCallback.pendingCount() == 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Clicks the view with the id in the laid-out row that shows the text, and lets the answers come. */
	static void click(ViewGroup list, String text, int id) throws Exception {
		View row = Views.row(list, text);
		if (row == null) {
			throw new AssertionError("no row shows " + text + " in " + Views.texts(list));
		}
		row.findViewById(id).performClick();
		idle();
	}

	/** Scrolls the list so that the row at the position comes first. */
	static void show(ListView list, int position) throws Exception {
		list.setSelection(position);
		idle();
	}

	/** The cards the list holds (its rows less headers and footers). */
	public static int cards(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Pulls the list down to refresh it: PtrFrameLayout calls its handler's onRefreshBegin once
	 * the header is pulled past its height (the pull's own animation never ends under Robolectric).
	 */
	static void pull(PtrFrameLayout frame) throws Exception {
		PtrHandler handler = ReflectionHelpers.getField(frame, "mPtrHandler");
		if (handler.checkCanDoRefresh(frame, frame.getContentView(), frame.getHeaderView())) {
			handler.onRefreshBegin(frame);
		}
		idle();
	}

	/** Picks the app variant (Constants.PID) on the variant screen. */
	static void pick(Activity config, String pid) throws Exception {
		ListView apps = (ListView) config.findViewById(com.solralix.seoul.R.id.app_list);
		shadowOf(apps).populateItems();
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			if (pid.equals(((TextView) apps.getAdapter().getView(i, null, apps)).getText().toString())) {
				shadowOf(apps).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no variant " + pid);
	}

	/** Scrolls the list to its last row and lets it settle, as a fling to the end does. */
	public static void scrollToEnd(ListView list) throws Exception {
		scrollToEnd(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls the list to its last row, where one gesture's scroll states all arrive before any answer. */
	public static void scrollToEnd(ListView list, int... states) throws Exception {
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		for (int state : states) {
			listener.onScrollStateChanged(list, state);
		}
		idle();
	}
}
