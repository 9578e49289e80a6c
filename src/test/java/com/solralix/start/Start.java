package com.solralix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.androidquery.callback.AjaxCallback;
import com.dtr.zxing.activity.CaptureActivity;
import com.solralix.entity.AndroidInteractionEntity;
import com.solralix.entity.UserInfo;
import com.solralix.local.Constants;
import com.solralix.request.InitRequest;
import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.LaunchActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.test.Session;
import com.solralix.test.Wait;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import appserver.AppServer;

/** What the start, homes and web tests share: starting the app and following its navigation. */
final class Start {

	private Start() {
	}

	/**
	 * Lets the network calls in flight end (their answers run), for at most 10 s. It does not fail:
	 * a call cut off by an earlier test's end stays counted by the AQuery stand-in.
	 */
	static void quiet() throws Exception {
		Wait.until(10000, () -> AjaxCallback.pendingCount() == 0);
	}

	/**
	 * Puts back what the app keeps in static fields across tests (the PID, the signed-in user, the
	 * planet a web page named, the scanner's text), after letting the calls in flight end.
	 */
	static void reset() throws Exception {
		quiet();
		Constants.PID = "1038";
		SolralixSeoulApplication.userInfo = new UserInfo();
		AndroidInteractionEntity.HOMELANDID = 0;
		CaptureActivity.setScanResultForTest(null);
	}

	/** Signs the user in (Session.signIn) from a signed-out app, so no user of an earlier test counts. */
	static JSONObject signIn(AppServer server, JSONObject profile) throws Exception {
		SolralixSeoulApplication.userInfo = new UserInfo();
		return Session.signIn(server, profile);
	}

	/**
	 * Starts LaunchActivity for the PID (null: the one chosen already), lets init-app come back from
	 * the server and the splash run, and answers the Intent it started (null if none).
	 */
	static Intent launch(String pid) throws Exception {
		if (pid != null) {
			Constants.PID = pid;
		}
		InitRequest.LOGIN_PRE = null;
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// InitRequest sets it from the server's answer
		await("init-app", () -> InitRequest.LOGIN_PRE != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(launch.isFinishing());
		return shadowOf(launch).getNextStartedActivity();
	}

	/** The home the start opens for the PID. */
	static ExpandMainActivity home(String pid) throws Exception {
		Intent next = launch(pid);
		assertNotNull("the start opened nothing", next);
		assertEquals(ExpandMainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ExpandMainActivity.class, next).setup().get();
	}

	/** StubActivity hosting the fragment class with the bundle, as the app opens a page. */
	static StubActivity page(Class<? extends Fragment> fragment, Bundle bundle) {
		return pageController(fragment, bundle).get();
	}

	/** The controller of such a page, to recreate it as a turn of the device does. */
	static ActivityController<StubActivity> pageController(Class<? extends Fragment> fragment, Bundle bundle) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StubActivity.class);
		intent.putExtra("fragment", fragment);
		intent.putExtra("bundle", bundle);
		return Robolectric.buildActivity(StubActivity.class, intent).setup();
	}

	/** The Intent the activity started last, checked to name the class. */
	static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(type.getName(), intent.getComponent() == null ? intent.toString()
				: intent.getComponent().getClassName());
		return intent;
	}

	/** Builds the activity the other started last, which Robolectric records but does not start. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** The fragment StubActivity hosts, checked to be of the class and to have the bundle value. */
	static Bundle pageBundle(Intent intent, Class<? extends Fragment> fragment) {
		assertEquals(StubActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(fragment, intent.getSerializableExtra("fragment"));
		return intent.getBundleExtra("bundle");
	}

	/** The page at url as the WebView would load it: fetched through the server stand-in. */
	static String fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				page.write(buffer, 0, n);
			}
			return new String(page.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** The page's links (href values) that hold the text. */
	static List<String> links(String page, String holding) {
		List<String> links = new ArrayList<String>();
		Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		while (href.find()) {
			if (href.group(1).contains(holding)) {
				links.add(href.group(1).replace("&amp;", "&"));
			}
		}
		return links;
	}

	static void await(String what, Callable<Boolean> condition) throws Exception {
		if (!Wait.until(15000, condition)) {
			throw new AssertionError("timed out waiting for " + what);
		}
	}
}
