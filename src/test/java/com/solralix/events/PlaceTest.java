/*
 * Robolectric tests of the place picker and of the nearby-events map, run against the test app
 * server that AppServerRule provides for each test. The first test fakes the device position with
 * Events.here and waits for the position toast. It then taps the AMap view away from its centre
 * and checks that the returned ScheduleLocation holds the tapped coordinates. It then reopens the
 * picker with that location and picks it again by its marker. The second test makes two events on
 * the server, opens the nearby map from the city screen and taps the one marker shown to open its
 * event. Both taps go through tap, which also advances the main looper so the map's touch handling
 * runs before the checks.
 */
package com.solralix.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.solralix.X1038.R;
import com.solralix.entity.ScheduleLocation;
import com.solralix.seoul.LocationActivity;
import com.solralix.test.AppServerRule;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@Test
	public void aTapOnTheMapMovesThePickedPlace() throws Exception {
		// Fakes the device fix at 39.9, 116.4 with its city and address; the picked place's title
		// asserted below is this address, not anything derived from the tap.
		Events.here(39.9, 116.4, "北京市", "北京市", "北京市朝阳区国贸");
		LocationActivity place = Robolectric.buildActivity(LocationActivity.class).setup().get();
		// The map is tapped only after the latest toast reads the locating-success text, so the
		// picker has its position first.
		Events.await("the position", () -> "定位成功".equals(ShadowToast.getTextOfLatestToast()));
		MapView map = place.findViewById(R.id.mapView);
		// The expected coordinates come from the map's own projection at the same screen point as
		// the tap (40 px right of and 30 px below the centre), so the check holds whatever the
		// view size and zoom.
		LatLng tapped = map.getMap().getProjection().fromScreenLocation(new Point(map.getWidth() / 2 + 40, map.getHeight() / 2 + 30));
		tap(map, map.getWidth() / 2 + 40, map.getHeight() / 2 + 30);
		// Clicking calcel_search is the step that returns the choice: the test expects RESULT_OK
		// and the location under "schedule_location" in the result intent.
		place.findViewById(R.id.calcel_search).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());
		ScheduleLocation picked = (ScheduleLocation) shadowOf(place).getResultIntent().getSerializableExtra("schedule_location");
		assertEquals("北京市朝阳区国贸", picked.getScheduleTitle());
		assertEquals(tapped.latitude, picked.getLatitude(), 1e-9);
		assertEquals(tapped.longitude, picked.getLongitude(), 1e-9);
		// Makes sure the tap moved the pick: the returned latitude must differ from the faked 39.9
		// by more than 1e-7.
		assertTrue(Math.abs(picked.getLatitude() - 39.9) > 1e-7);

		// opened again on that place, as the create screens pass it, a tap on its marker picks it
		LocationActivity again = Robolectric.buildActivity(LocationActivity.class,
				new android.content.Intent().putExtra(LocationActivity.SCHEDULE_LOCATION, picked)).setup().get();
		MapView againMap = again.findViewById(R.id.mapView);
		// The marker's screen point is found from the saved coordinates through the projection of
		// the reopened map.
		Point marker = againMap.getMap().getProjection().toScreenLocation(tapped);
		// The tap lands 10 px above the point because the marker's icon stands above it.
		tap(againMap, marker.x, marker.y - 10);
		// A tap on the marker ends the picker by itself, with no calcel_search click.
		assertTrue("picked by its marker", again.isFinishing());
		ScheduleLocation chosen = (ScheduleLocation) shadowOf(again).getResultIntent().getSerializableExtra("schedule_location");
		assertEquals(tapped.latitude, chosen.getLatitude(), 1e-9);
		assertEquals(tapped.longitude, chosen.getLongitude(), 1e-9);
	}

	@Test
	public void nearbyEventsShowOnTheMapAndOpenFromTheirMarker() throws Exception {
		org.json.JSONObject owner = serverRule.server.store.addUser(new org.json.JSONObject().put("nick", "星主"));
		long now = System.currentTimeMillis();
		Events.event(serverRule.server, owner, "国贸论坛", "北京", now, now + Events.DAY);
		// The second event is given Shanghai coordinates after it is made, so the wait below for
		// exactly one marker checks that only the event near the faked Beijing fix is shown.
		org.json.JSONObject far = Events.event(serverRule.server, owner, "外滩论坛", "上海", now, now + Events.DAY);
		far.put("latitude", 31.24).put("longitude", 121.49);
		Events.here(39.9, 116.4, "北京市", "北京市", "北京市朝阳区国贸");
		com.solralix.seoul.CitySelectActivity cities = Robolectric.buildActivity(com.solralix.seoul.CitySelectActivity.class).setup().get();
		// title_other on the city screen is what opens the nearby map, hosted in a StubActivity.
		cities.findViewById(R.id.title_other).performClick();
		com.solralix.seoul.StubActivity nearby = Events.next(cities, com.solralix.seoul.StubActivity.class);
		MapView map = nearby.findViewById(R.id.mapView);
		Events.await("the nearby event", () -> map.getMap().getMapScreenMarkers().size() == 1);
		com.amap.api.maps2d.model.Marker marker = map.getMap().getMapScreenMarkers().get(0);
		assertEquals("国贸论坛", marker.getTitle());
		// The one marker lies at the faked position's latitude, 39.9.
		assertEquals(39.9, marker.getPosition().latitude, 1e-9);

		// a tap on the marker (its icon stands above its point) opens the event
		Point at = map.getMap().getProjection().toScreenLocation(marker.getPosition());
		tap(map, at.x, at.y - 10);
		// The event screen is started only after the marker tap has been handled, so the test
		// waits until an activity has been started.
		Events.await("the event planet", () -> shadowOf(nearby).peekNextStartedActivity() != null);
		com.solralix.seoul.ActionCardActivity event = Events.next(nearby, com.solralix.seoul.ActionCardActivity.class);
		assertEquals("国贸论坛", ((android.widget.TextView) event.findViewById(R.id.title_title)).getText().toString());
	}

	/**
	 * Sends a down and an up at the same point, 50 ms apart and with one shared down time, then
	 * advances the paused main looper by 500 ms so the view's delayed tap handling and the work it
	 * posts run before the caller checks results.
	 */
	static void tap(android.view.View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
