package com.solralix.events;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solralix.request.InitRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.MapLocationUtil;
import com.solralix.test.Wait;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import appserver.AppServer;
import appserver.Data;

/** What the events tests share: event planets the run makes, and following the app's navigation. */
final class Events {

	static final long DAY = 86400000L;

	private Events() {
	}

	/** An event planet (planetType 11) owned by owner, as a data file would hold it. */
	static JSONObject event(AppServer server, JSONObject owner, String name, String city, long start, long end)
			throws Exception {
		JSONObject row = new JSONObject().put("name", name).put("planetType", 11).put("descrp", name + "的介绍")
				.put("city", city).put("address", city + "会展中心").put("latitude", 39.9).put("longitude", 116.4)
				.put("cover", 0).put("startTime", start).put("endTime", end).put("tagName", "").put("tagId", "");
		return new Data(server).addHomeland(row, owner);
	}

	/** Runs the Application's init-app call against the server. */
	static void initApp(AppServer server) throws Exception {
		InitRequest.verify = 0;
		server.config.put("verify", 1);
		SolralixSeoulApplication.initApp();
		assertTrue(Wait.until(10000, () -> InitRequest.verify == 1));
	}

	/** StubActivity hosting the fragment class with the bundle, as the app opens a page. */
	static StubActivity page(Class<? extends Fragment> fragment, Bundle bundle) {
		return pageController(fragment, bundle).get();
	}

	/** The controller of such a page, to recreate it as a turn of the device does. */
	static ActivityController<StubActivity> pageController(Class<? extends Fragment> fragment, Bundle bundle) {
		MapLocationUtil.obtain(RuntimeEnvironment.getApplication()).locationDeatory();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StubActivity.class);
		intent.putExtra("fragment", fragment);
		intent.putExtra("bundle", bundle);
		return Robolectric.buildActivity(StubActivity.class, intent).setup();
	}

	/** Builds the activity that from started last, which Robolectric records but does not start. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Puts the phone at a position: the fix Android's LocationManager holds, with its place names. */
	static void here(double latitude, double longitude, String province, String city, String address) {
		// the app keeps one location helper for its process; a run starts with its own
		MapLocationUtil.obtain(RuntimeEnvironment.getApplication()).locationDeatory();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		Bundle names = new Bundle();
		names.putString("province", province);
		names.putString("city", city);
		names.putString("address", address);
		fix.setExtras(names);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
	}

	/** Calls the API as the user's app would (through the server stand-in); answers the envelope. */
	static JSONObject call(String path, JSONObject user, String... params) throws Exception {
		StringBuilder url = new StringBuilder("http://api.events.example").append(path).append("?uid=")
				.append(user.getString("id")).append("&token=").append(user.getString("token"));
		for (int i = 0; i + 1 < params.length; i += 2) {
			url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return new JSONObject(EventsHomeTest.fetch(url.toString()));
	}

	/** Waits for the condition, failing with the message when it does not come. */
	static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		if (!Wait.until(15000, condition)) {
			throw new AssertionError("timed out waiting for " + what);
		}
	}
}
