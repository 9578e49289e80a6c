/*
 * Follows one full clock-in from the clock page. A member of a planet that needs both the office
 * Wi-Fi and a position within 200 m opens SignActivity, passes both checks, takes a photo and
 * sends it. The test then checks the stamp drawn for the photo, the record and photo the server
 * stored, the clock page's new state, and the web page of today's clock-ins that it loads. No
 * window is set on the planet, so the page shows the whole day as clock-in hours.
 */
package com.solralix.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solralix.seoul.ClockActivity;
import com.solralix.seoul.R;
import com.solralix.seoul.SignActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Session;
import com.solralix.test.Wait;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import appserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ClockInTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	@After
	public void tearDown() {
		Sign.forgetLocation();
	}

	@Test
	public void memberClocksInWithStampedSelfieAfterWifiAndPlaceChecks() throws Exception {
		JSONObject owner = rule.server.store.addUser(new JSONObject().put("nick", "星主"));
		JSONObject planet = Sign.planet(rule.server, owner, new JSONObject().put("signAuthWay", 4)
				.put("signAuthName", "Office").put("signAuthValue", "a4:50:46:00:00:01")
				.put("latitude", 31.2304).put("longitude", 121.4737).put("signAuthRange", 200));
		JSONObject me = Session.signIn(rule.server, new JSONObject().put("nick", "小明"));
		Sign.join(rule.server, me, planet);

		ClockActivity clock = Sign.openPlanet(planet.getString("id"));
		final TextView state = (TextView) clock.findViewById(R.id.fragment_clock_clock_text);
		final TextView hours = (TextView) clock.findViewById(R.id.fragment_clock_clock_status);
		// the layout already says 打卡, so wait for the status answer's hours
		assertTrue(Wait.until(10000, () -> "打卡时间 00:00-23:59".equals(hours.getText().toString())));
		assertEquals("打卡", state.getText().toString());

		Sign.installCameras();
		Sign.connectWifi(Sign.app(), "Office", "a4:50:46:00:00:01");
		// About 70 m from the planet's point (0.0006° north is about 67 m, 0.0003° east about 28 m
		// at this latitude), inside the 200 m range.
		Sign.placeAt(31.2310, 121.4740);
		Sign.click(clock, R.id.fragment_clock_clock);
		final SignActivity sign = Sign.next(clock, SignActivity.class);

		final TextView wifi = (TextView) sign.findViewById(R.id.wifi_validate);
		final TextView place = (TextView) sign.findViewById(R.id.gps_validate);
		assertTrue(Wait.until(10000, () -> "定位验证成功".equals(place.getText().toString())));
		assertEquals("WIFI认证成功", wifi.getText().toString());
		assertTrue(sign.findViewById(R.id.take_picture).isEnabled());

		Sign.createSurface(sign);
		// Creating the surface opens camera 1 rather than camera 0.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Sign.shoot(sign);
		assertEquals(View.VISIBLE, sign.findViewById(R.id.preview_image).getVisibility());
		assertEquals(View.VISIBLE, sign.findViewById(R.id.sign_view).getVisibility());

		Sign.click(sign, R.id.sign_view);
		Sign.idleFor(300);
		// Sending is asynchronous: the test waits up to 15 s for the success toast, after which
		// SignActivity finishes itself.
		assertTrue(Wait.until(15000, () -> "打卡成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(sign.isFinishing());

		// The expected stamp is the weekday, a line break, then month and day in Chinese form, all
		// computed from the same clock as the app.
		String stamp = new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date());
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
		// from 星期日: a Wednesday gives 4, index 3, 星期三.
		String weekday = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"}[
				java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1];
		assertEquals(weekday + "\n" + stamp,
				((TextView) sign.findViewById(R.id.convert_sign_view)).getText().toString());

		List<JSONObject> records = rule.server.store.table("signRecords");
		assertEquals(1, records.size());
		assertEquals(me.getString("id"), records.get(0).getString("uid"));
		assertEquals(0, records.get(0).getInt("late"));
		// The record's mid names the stored photo; decoding it checks that the upload is a real
		// 640 by 480 image.
		Store.StoredFile photo = rule.server.store.file(records.get(0).getString("mid"));
		Bitmap picture = BitmapFactory.decodeByteArray(photo.bytes, 0, photo.bytes.length);
		assertEquals(640, picture.getWidth());
		assertEquals(480, picture.getHeight());

		assertTrue(Wait.until(10000, () -> "已打卡".equals(state.getText().toString())));

		// the page of today's clock-ins that the clock page shows
		String page = shadowOf((WebView) clock.findViewById(R.id.fragment_clock_webview)).getLastLoadedUrl();
		// The URL must use https, the list page's path and this planet's id; on failure the
		// message shows the URL.
		assertTrue(page, page.startsWith("https://") && page.contains("/m12/house/tohouse12list.html") && page.contains("homelandId=" + planet.getString("id")));
		// Fetching the page checks that it lists the user's nick and the photo's mid from the
		// record.
		java.io.InputStream in = new java.net.URL(page).openStream();
		String html = new String(readAll(in), "UTF-8");
		assertTrue(html, html.contains("小明") && html.contains(records.get(0).getString("mid")));
	}

	/**
	 * Copies the stream until read returns -1 (or 0, which only an empty buffer gives), then
	 * closes it.
	 */
	private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
