/*
 * Checks the rules SignActivity, the clock page and the server apply before a clock-in counts.
 * These are the Wi-Fi and place checks that keep the shutter disabled, joining a planet that needs
 * approval, and refusals outside the window, on a day off, for a non-member or a second time in a
 * day. The last rule is a late clock-in that takes a fine from the balance. The tests build
 * planets with wifiPlanet or Sign.planet against the rule's server, sign a user in and drive the
 * screens through the Sign helpers; clockIn runs the whole path from Wi-Fi to the closing toast.
 * setUp keeps the zone Sign.aroundNoon answers, and tearDown makes it the default again.
 */
package com.solralix.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.solralix.entity.DomainInfo;
import com.solralix.seoul.ClockActivity;
import com.solralix.seoul.R;
import com.solralix.seoul.SignActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Session;
import com.solralix.test.Wait;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ClockInRulesTest {

	/**
	 * The network identifier the Wi-Fi planets expect as signAuthValue; clockIn always connects to
	 * it, so a clock-in refused there comes from the server's rules rather than the Wi-Fi check.
	 */
	private static final String OFFICE = "a4:50:46:00:00:01";

	@Rule
	public AppServerRule rule = new AppServerRule();

	/**
	 * The planet owner, added directly to the store before each test so planets have someone to
	 * belong to; the tests then sign in a different user.
	 */
	private JSONObject owner;
	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		// Taken first so tearDown can put it back; the windows below (23:58–23:59 not yet open,
		// 00:00–00:01 already over) are chosen against the time of day this sets up.
		zone = Sign.aroundNoon();
		owner = rule.server.store.addUser(new JSONObject().put("nick", "星主"));
		Sign.installCameras();
	}

	@After
	public void tearDown() {
		Sign.forgetLocation();
		TimeZone.setDefault(zone);
	}

	/** The intent ClockFragment opens SignActivity with, for the planet. */
	private Intent signIntent(JSONObject planet) throws Exception {
		// Fetches the planet's DomainInfo from the server, so the extra holds the server's view of
		// the planet's rules.
		DomainInfo info = Sign.fetch(planet.getString("id"));
		return new Intent(Sign.app(), SignActivity.class).putExtra("domain", info);
	}

	private SignActivity openSign(JSONObject planet) throws Exception {
		return Robolectric.buildActivity(SignActivity.class, signIntent(planet)).setup().get();
	}

	/** Clocks in through SignActivity at the office's Wi-Fi; answers the toast it ends with. */
	private String clockIn(Intent intent) throws Exception {
		// Connecting before the activity is built matters: SignActivity runs its checks as it
		// starts, and the shutter assertion just below depends on them.
		Sign.connectWifi(Sign.app(), "Office", OFFICE);
		// Clears earlier toasts, so the wait below ends only on the toast this clock-in produces.
		ShadowToast.reset();
		SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
		assertTrue(sign.findViewById(R.id.take_picture).isEnabled());
		Sign.createSurface(sign);
		Sign.shoot(sign);
		Sign.click(sign, R.id.sign_view);
		// Advances the main looper by 300 ms, then waits up to 15 s for the toast that ends the
		// attempt, since the answer comes back asynchronously.
		Sign.idleFor(300);
		assertTrue(Wait.until(15000, () -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	private String clockIn(JSONObject planet) throws Exception {
		return clockIn(signIntent(planet));
	}

	private JSONObject wifiPlanet(JSONObject settings) throws Exception {
		// signAuthWay 1 asks for the Wi-Fi check alone, against the name Office and OFFICE; the
		// caller's settings object is changed in place and becomes the planet's settings.
		settings.put("signAuthWay", 1).put("signAuthName", "Office").put("signAuthValue", OFFICE);
		// A fresh store id as suffix keeps several planets made in one test from sharing a name.
		JSONObject planet = Sign.planet(rule.server, owner, settings.put("name", "打卡" + rule.server.store.newId()));
		return planet;
	}

	/**
	 * Reads from the dialog shown most recently, so it must be called before another dialog
	 * appears; with no dialog, or no TextView of that id, it throws rather than answering.
	 */
	private String latestDialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void wrongWifiAndTooFarAwayKeepTheShutterShut() throws Exception {
		// signAuthWay 4 asks for both checks: the office Wi-Fi and a position within 200 m of the
		// point. With the cafe network and a point 0.01° north, both fail and the dialog names
		// both.
		JSONObject both = Sign.planet(rule.server, owner, new JSONObject().put("signAuthWay", 4)
				.put("signAuthName", "Office").put("signAuthValue", OFFICE)
				.put("latitude", 31.2304).put("longitude", 121.4737).put("signAuthRange", 200));
		Session.signIn(rule.server, new JSONObject().put("nick", "小明"));
		Sign.connectWifi(Sign.app(), "Cafe", "a4:50:46:00:00:09");
		Sign.placeAt(31.2404, 121.4737); // about 1.1 km north

		final SignActivity sign = openSign(both);
		final TextView place = (TextView) sign.findViewById(R.id.gps_validate);
		// The place check answers after the Wi-Fi check, so the test waits on it before reading
		// the other results.
		assertTrue(Wait.until(10000, () -> "定位验证失败".equals(place.getText().toString())));
		assertEquals("WIFI认证失败", ((TextView) sign.findViewById(R.id.wifi_validate)).getText().toString());
		assertEquals("WIFI验证与定位失败", latestDialogText(R.id.sign_validate_msg));
		assertTrue(latestDialogText(R.id.validate_description).contains("请确保成功连接星球wifi：Office"));
		assertFalse(sign.findViewById(R.id.take_picture).isEnabled());

		// at the office's Wi-Fi but too far away: the place check alone fails
		Sign.connectWifi(Sign.app(), "Office", OFFICE);
		// A new activity is opened because the checks run when SignActivity starts; the earlier
		// one would keep its old results.
		final SignActivity again = openSign(both);
		final TextView placeAgain = (TextView) again.findViewById(R.id.gps_validate);
		assertTrue(Wait.until(10000, () -> "定位验证失败".equals(placeAgain.getText().toString())));
		assertEquals("WIFI认证成功", ((TextView) again.findViewById(R.id.wifi_validate)).getText().toString());
		assertEquals("定位验证失败", latestDialogText(R.id.sign_validate_msg));
		assertTrue(latestDialogText(R.id.validate_description).contains("方圆200米"));
		assertFalse(again.findViewById(R.id.take_picture).isEnabled());

		// Wi-Fi only, wrong network
		Sign.connectWifi(Sign.app(), "Cafe", "a4:50:46:00:00:09");
		SignActivity wifiOnly = openSign(wifiPlanet(new JSONObject()));
		// With no place check there is nothing to wait on, so a short idle lets the Wi-Fi result
		// show.
		Sign.idleFor(300);
		assertEquals("WIFI认证失败", ((TextView) wifiOnly.findViewById(R.id.wifi_validate)).getText().toString());
		assertEquals("WIFI验证失败", latestDialogText(R.id.sign_validate_msg));
		assertFalse(wifiOnly.findViewById(R.id.take_picture).isEnabled());

		// Wi-Fi only, on no Wi-Fi at all
		shadowOf((WifiManager) Sign.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
		SignActivity offWifi = openSign(wifiPlanet(new JSONObject()));
		Sign.idleFor(300);
		assertEquals("WIFI认证失败", ((TextView) offWifi.findViewById(R.id.wifi_validate)).getText().toString());
		assertFalse(offWifi.findViewById(R.id.take_picture).isEnabled());
	}

	@Test
	public void joiningFromTheClockPageWaitsForApprovalWhenAsked() throws Exception {
		// auth 1 makes joining wait for approval; days 1 to 5 with 08:00–09:00 are what the join
		// dialog below shows as the work-day window.
		JSONObject planet = wifiPlanet(new JSONObject().put("auth", 1).put("signIntervalDay", "1,2,3,4,5")
				.put("signIntervalStartTime", Sign.at(8, 0)).put("signIntervalEndTime", Sign.at(9, 0)));
		JSONObject me = Session.signIn(rule.server, new JSONObject().put("nick", "小明"));
		ClockActivity clock = Sign.openPlanet(planet.getString("id"));
		final TextView state = (TextView) clock.findViewById(R.id.fragment_clock_clock_text);
		// A non-member sees the join label (加入) once the status answer arrives.
		assertTrue(Wait.until(10000, () -> "加入".equals(state.getText().toString())));

		Sign.click(clock, R.id.fragment_clock_clock);
		// After the join request the label turns to under review (审核中), and the dialog describes
		// the planet's window and check.
		assertTrue(Wait.until(10000, () -> "审核中".equals(state.getText().toString())));
		assertEquals("加入该星球需要审核", latestDialogText(R.id.clock_dialog_title));
		assertEquals("工作日   08:00- 09:00", latestDialogText(R.id.clock_time));
		assertEquals("WIFI认证", latestDialogText(R.id.clock_auth));
		// While the request is pending the user is no member, so the server refuses the clock-in
		// even at the right Wi-Fi.
		assertEquals("打卡失败", clockIn(planet));

		// Makes the user a member directly in the store; a reopened clock page must then show the
		// leave button.
		rule.server.store.table("signMembers").add(new JSONObject().put("uid", me.getString("id"))
				.put("homelandId", planet.getString("id")));
		clock = Sign.openPlanet(planet.getString("id"));
		final View leave = clock.findViewById(R.id.fragment_clock_clock_leave); // shown to members only
		assertTrue(Wait.until(10000, () -> leave.getVisibility() == View.VISIBLE));
	}

	@Test
	public void serverRefusesOutsideTheWindowOrOnADayOff() throws Exception {
		JSONObject me = Session.signIn(rule.server, new JSONObject().put("nick", "小明"));

		// The window 23:58–23:59 has not opened at the test's time, and the day list of weekday(1)
		// and weekday(2) is expected to leave out today.
		JSONObject notYet = wifiPlanet(new JSONObject().put("signIntervalStartTime", Sign.at(23, 58))
				.put("signIntervalEndTime", Sign.at(23, 59)));
		JSONObject dayOff = wifiPlanet(new JSONObject().put("signIntervalDay",
				Sign.weekday(1) + "," + Sign.weekday(2)));
		// Each planet is joined first, so the time or day rule is what refuses it.
		for (JSONObject planet : new JSONObject[]{notYet, dayOff}) {
			Sign.join(rule.server, me, planet);
			assertEquals("打卡失败", clockIn(planet));
		}
		// Refused clock-ins write no record.
		assertEquals(0, rule.server.store.table("signRecords").size());

		// Never joined, so refused as well.
		JSONObject stranger = wifiPlanet(new JSONObject());
		assertEquals("打卡失败", clockIn(stranger));
		assertEquals(0, rule.server.store.table("signRecords").size());

		JSONObject open = wifiPlanet(new JSONObject());
		Sign.join(rule.server, me, open);
		assertEquals("打卡成功", clockIn(open));
		// A second clock-in on the same planet and day is refused, leaving one record.
		assertEquals("打卡失败", clockIn(open)); // once a day
		assertEquals(1, rule.server.store.table("signRecords").size());
	}

	@Test
	public void afterTheWindowClockingInIsLateAndFined() throws Exception {
		// The window 00:00–00:01 is over by the test's time, so clocking in counts as late; the
		// record below expects a fine of 200, the redPacketAmount, with signType 1.
		JSONObject planet = wifiPlanet(new JSONObject().put("signIntervalStartTime", Sign.at(0, 0))
				.put("signIntervalEndTime", Sign.at(0, 1)).put("signType", 1)
				.put("redPacketAmount", 200).put("redPacketCount", 5).put("foregift", 1000));

		// not enough money for the fine: the app asks for a top-up first
		JSONObject poor = Session.signIn(rule.server, new JSONObject().put("nick", "小穷").put("balance", 100));
		// A balance of 100 cannot cover the fine of 200, so the dialog asks for a top-up shown as
		// 2.0 (200 in hundredths) and no SignActivity is started.
		Sign.join(rule.server, poor, planet);
		ClockActivity clock = Sign.openPlanet(planet.getString("id"));
		final TextView state = (TextView) clock.findViewById(R.id.fragment_clock_clock_text);
		assertTrue(Wait.until(10000, () -> "迟到打卡".equals(state.getText().toString())));
		Sign.click(clock, R.id.fragment_clock_clock);
		assertEquals("余额不足，需要2.0元，请先充值", latestDialogText(R.id.clock_dialog_title));
		assertNull(shadowOf(clock).getNextStartedActivity());

		// A balance of 1000 covers the fine, so the click goes straight on to SignActivity.
		JSONObject me = Session.signIn(rule.server, new JSONObject().put("nick", "小明").put("balance", 1000));
		Sign.join(rule.server, me, planet);
		clock = Sign.openPlanet(planet.getString("id"));
		final TextView myState = (TextView) clock.findViewById(R.id.fragment_clock_clock_text);
		assertTrue(Wait.until(10000, () -> "迟到打卡".equals(myState.getText().toString())));
		Sign.click(clock, R.id.fragment_clock_clock);
		// The clock-in runs with the Intent the clock page built, so its extras are what
		// SignActivity gets.
		Intent started = shadowOf(clock).getNextStartedActivity();
		assertEquals(SignActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("打卡成功", clockIn(started));
		JSONObject record = rule.server.store.table("signRecords").get(0);
		assertEquals(1, record.getInt("late"));
		assertEquals(200, record.getInt("fine"));
		// 1000 less the 200 fine.
		assertEquals(800, me.getDouble("balance"), 0);
		// The clock page refreshes to clocked in (已打卡), and its status line ends with late (迟到).
		assertTrue(Wait.until(10000, () -> "已打卡".equals(myState.getText().toString())));
		assertTrue(((TextView) clock.findViewById(R.id.fragment_clock_clock_status)).getText().toString().endsWith("迟到"));
	}
}
