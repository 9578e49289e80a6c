package com.solralix.signin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solralix.entity.DomainInfo;
import com.solralix.seoul.ClockActivity;
import com.solralix.seoul.PopActivity;
import com.solralix.seoul.R;
import com.solralix.test.Wait;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.MapLocationUtil;
import com.wheelview.WheelView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import appserver.AppServer;
import appserver.Data;

/** What the sign-in tests share: planets, opening screens the way the app does, and the devices. */
final class Sign {

	/**
	 * Static helpers only.
	 */
	private Sign() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	// ---- server rows ----

	/** A sign-in planet owned by owner, stored as a data file would hold it, with the given settings. */
	static JSONObject planet(AppServer server, JSONObject owner, JSONObject settings) throws Exception {
		// Defaults: every weekday from 1 to 7, and a window of today from 00:00 to 23:59. Any key
		// in settings replaces the default of the same name.
		JSONObject row = new JSONObject().put("name", "早起打卡").put("planetType", 12).put("descrp", "每天早起")
				.put("auth", 0).put("signType", 0).put("signIntervalDay", "1,2,3,4,5,6,7")
				.put("signIntervalStartTime", at(0, 0)).put("signIntervalEndTime", at(23, 59));
		for (java.util.Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
			String key = keys.next();
			row.put(key, settings.get(key));
		}
		return new Data(server).addHomeland(row, owner);
	}

	static void join(AppServer server, JSONObject user, JSONObject planet) throws Exception {
		new Data(server).follow(user.getString("id"), planet.getString("id"));
	}

	/** Today at hour:minute, in ms. */
	static long at(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Puts the clock's time zone, which the app and the server both read for the time of day, where
	 * it is now about noon, so that windows set before or after now lie within today whatever the
	 * hour the tests run at. Answers the zone it replaced.
	 */
	static TimeZone aroundNoon() {
		TimeZone before = TimeZone.getDefault();
		// Minutes past midnight UTC, from 0 to 1439. The offset moves local time to 12:00. For
		// example, at 03:30 UTC minuteUtc is 210, so the offset is (720 - 210) * 60 = 30600 s,
		// which is +08:30. The offset always falls between +12:00 and -11:59.
		long minuteUtc = System.currentTimeMillis() / 60000 % (24 * 60);
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) (12 * 60 - minuteUtc) * 60)));
		return before;
	}

	/** The weekday of today plus days, 1 Monday ... 7 Sunday. */
	static int weekday(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, days);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Sunday gives (1+5)%7+1 = 7, Monday
		// gives (2+5)%7+1 = 1, and Saturday gives 6.
		return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	// ---- screens ----

	/** The planet as the app fetches it (DomainUtils.getDomainInfo). */
	static DomainInfo fetch(String planetId) throws Exception {
		// One-slot array so the anonymous callback can hand its result out.
		final DomainInfo[] info = new DomainInfo[1];
		DomainUtils.getDomainInfo(app(), "12", planetId, new DomainUtils.requestCallBackListener() {
			@Override
			public void callBack(Bundle bundle) {
				info[0] = (DomainInfo) bundle.getSerializable(DomainUtils.DOMAIN_INFO);
			}
		});
		// Fails the test if the callback does not arrive within 10 s.
		assertTrue(Wait.until(10000, () -> info[0] != null));
		return info[0];
	}

	/** Opens the planet the way a tap on it in a list does (DomainUtils.clickCard): ClockActivity. */
	static ClockActivity openPlanet(String planetId) throws Exception {
		DomainInfo info = fetch(planetId);
		// A plain activity as the starter, so the Intent it launches can be read from its shadow.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		DomainUtils.clickCard(list, info, null, info.getDomainChatGroup());
		return next(list, ClockActivity.class);
	}

	/** Builds the activity the given one started last, which must be of that class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Peeks first, so a wrong or missing start fails with a message before the Intent is
		// consumed.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		// Consumes it, so the next call sees the start after this one.
		shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished child's result back to the activity that started it for a result. */
	static void giveBack(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The parent must have started the child for a result; this takes that request.
		Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void click(Activity activity, int id) {
		// performClick is false when the view has no click listener, so this catches a tap that
		// does nothing. Idling then runs the work the click posted.
		assertTrue(activity.findViewById(id).performClick());
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps the row at position of a list whose rows handle their own taps. */
	static void tapRow(android.widget.AbsListView list, int position) {
		// Lets rows lay out first. position counts visible children, not adapter positions.
		idleFor(50);
		assertTrue(list.getChildAt(position).performClick());
		idle();
	}

	/** Taps view id on caller, which opens PopActivity's date-time picker; turns the wheels to when and confirms. */
	static void pickTime(Activity caller, int id, Calendar when) {
		click(caller, id);
		// The wheels are indexed from zero: year as years after the current year, month as
		// Calendar's 0-based month, day as date minus one, hour and minute as they are.
		PopActivity pop = next(caller, PopActivity.class);
		((WheelView) pop.findViewById(R.id.time_year)).setCurrentItem(
				when.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR));
		((WheelView) pop.findViewById(R.id.time_month)).setCurrentItem(when.get(Calendar.MONTH));
		((WheelView) pop.findViewById(R.id.time_day)).setCurrentItem(when.get(Calendar.DATE) - 1);
		((WheelView) pop.findViewById(R.id.time_hour)).setCurrentItem(when.get(Calendar.HOUR_OF_DAY));
		((WheelView) pop.findViewById(R.id.time_minite)).setCurrentItem(when.get(Calendar.MINUTE));
		click(pop, R.id.change_date_sure);
		// Delivers the picker's result to the caller as the system would.
		giveBack(caller, pop);
	}

	static Calendar calendar(long ms) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ms);
		return calendar;
	}

	// ---- devices ----

	/** Connects the Wi-Fi to ssid/bssid, with the other networks in range (ssid, bssid pairs). */
	static void connectWifi(Context context, String ssid, String bssid, String... others) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		List<ScanResult> scans = new ArrayList<ScanResult>();
		scans.add(scan(ssid, bssid));
		// others is read in pairs; an odd last entry is ignored.
		for (int i = 0; i + 1 < others.length; i += 2) {
			scans.add(scan(others[i], others[i + 1]));
		}
		// Both the application's and the given context's WifiManager are set, so the same Wi-Fi is
		// seen whichever the code asks.
		for (Context c : new Context[]{app(), context}) {
			WifiManager wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
			wifi.setWifiEnabled(true);
			shadowOf(wifi).setConnectionInfo(info);
			shadowOf(wifi).setScanResults(scans);
		}
	}

	/** What the system broadcasts when the Wi-Fi is connected (sticky). */
	static void broadcastWifiConnected() {
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, network);
		// Sticky, so a receiver registered after this call still gets it.
		app().sendStickyBroadcast(intent);
		idle();
	}

	private static ScanResult scan(String ssid, String bssid) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		return result;
	}

	/** The device's position, as the location providers report it. */
	static void placeAt(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Drops the location helper the app keeps between screens (it holds the last test's context). */
	static void forgetLocation() {
		MapLocationUtil.obtain(app()).locationDeatory();
	}

	/**
	 * The phone's cameras: a back one and a front one. Robolectric's camera confirms takePicture
	 * with an empty picture; shoot then delivers the front camera's frame, a JPEG, to the
	 * picture callback the screen gives the camera.
	 */
	static void installCameras() {
		// Clears the cameras left by an earlier test, then adds id 0 facing back and id 1 facing
		// front.
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
	}

	/** The system creates the screen's preview surface. */
	static void createSurface(Activity activity) {
		SurfaceView view = (SurfaceView) activity.findViewById(R.id.surface_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view))
				.getFakeSurfaceHolder();
		// Iterates a copy, since a callback may add or remove callbacks while being called.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		idle();
	}

	/** A 640x480 front-camera frame, as a JPEG. */
	static byte[] frame() {
		// A solid-colour 640x480 bitmap compressed at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(30, 60, 160));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Presses the shutter of SignActivity; the front camera delivers its frame. */
	static void shoot(Activity signActivity) throws Exception {
		click(signActivity, R.id.take_picture);
		// The callback is an inner class, so its constructor takes the SignActivity as enclosing
		// instance. It is called directly with a real frame instead of the empty picture the
		// shadow camera confirms.
		Class<?> type = Class.forName("com.solralix.seoul.SignActivity$MyPictureCallback");
		Constructor<?> constructor = type.getDeclaredConstructor(signActivity.getClass());
		constructor.setAccessible(true);
		Camera.PictureCallback callback = (Camera.PictureCallback) constructor.newInstance(signActivity);
		callback.onPictureTaken(frame(), null);
		idle();
	}
}
