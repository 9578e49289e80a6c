/*
 * Tests that walk a sign-in planet's settings screens against the in-process app server from
 * AppServerRule. The first test signs in as the owner and creates a planet with a weekday
 * 08:00-09:00 window and Wi-Fi sign-in. It then goes from ClockActivity through
 * PlanetInfoEditActivity to EditSignDomainActivity and changes the days and the start time on
 * child screens, whose results Sign.giveBack hands back, before saving and then setting red
 * packets. The checks read the JSONObject that Sign.planet returned, so they expect the server to
 * update that stored row in place. The second test checks that a member who is not the owner sees
 * neither settings entry.
 */
package com.solralix.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.solralix.seoul.CalendarSelectActivity;
import com.solralix.seoul.ClockActivity;
import com.solralix.seoul.EditRedSignDomainActivity;
import com.solralix.seoul.EditSignDomainActivity;
import com.solralix.seoul.PlanetInfoEditActivity;
import com.solralix.seoul.R;
import com.solralix.seoul.SelectRangeActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Session;
import com.solralix.test.Wait;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditSignSettingsTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	@Test
	public void ownerChangesDaysTimeAndRedPackets() throws Exception {
		JSONObject owner = Session.signIn(rule.server, new JSONObject().put("nick", "星主"));
		// The days "1,2,3,4,5" are Monday to Friday in the 1 Monday ... 7 Sunday numbering of
		// Sign.weekday, and the edit screen shows them as 工作日; signAuthWay 1 with a BSSID value is
		// shown as Wifi.
		final JSONObject planet = Sign.planet(rule.server, owner, new JSONObject().put("signIntervalDay", "1,2,3,4,5")
				.put("signIntervalStartTime", Sign.at(8, 0)).put("signIntervalEndTime", Sign.at(9, 0))
				.put("signAuthWay", 1).put("signAuthName", "Office").put("signAuthValue", "a4:50:46:00:00:01"));

		ClockActivity clock = Sign.openPlanet(planet.getString("id"));
		// Sign.click idles the main looper, so the started activity is recorded before Sign.next
		// takes it.
		Sign.click(clock, R.id.title_other);
		PlanetInfoEditActivity info = Sign.next(clock, PlanetInfoEditActivity.class);
		// Visible here because the signed-in user owns the planet; compare the second test, where
		// it is GONE.
		assertEquals(View.VISIBLE, info.findViewById(R.id.planet_edit_sign_layout).getVisibility());

		Sign.click(info, R.id.planet_edit_sign_layout);
		EditSignDomainActivity edit = Sign.next(info, EditSignDomainActivity.class);
		assertEquals("工作日", ((TextView) edit.findViewById(R.id.domain_interval_content)).getText().toString());
		assertEquals("08:00-09:00", ((TextView) edit.findViewById(R.id.domain_time_content)).getText().toString());
		assertEquals("Wifi", ((TextView) edit.findViewById(R.id.domain_auth_mode_content)).getText().toString());

		Sign.click(edit, R.id.domain_interval);
		SelectRangeActivity days = Sign.next(edit, SelectRangeActivity.class);
		ListView list = (ListView) days.findViewById(R.id.week_list);
		// With the five weekdays already selected, tapping the rows at positions 5 and 6 selects
		// all seven, which shows as 每天 and saves as "1,2,3,4,5,6,7".
		Sign.tapRow(list, 5);
		Sign.tapRow(list, 6);
		Sign.click(days, R.id.title_other);
		// giveBack asserts that the child is finishing, so the confirm click has to come first.
		Sign.giveBack(edit, days);
		assertEquals("每天", ((TextView) edit.findViewById(R.id.domain_interval_content)).getText().toString());

		Sign.click(edit, R.id.domain_time);
		CalendarSelectActivity time = Sign.next(edit, CalendarSelectActivity.class);
		// Only the start time moves, from 08:00 to 07:00, and the end stays 09:00, which gives
		// "07:00-09:00".
		Sign.pickTime(time, R.id.start_time, Sign.calendar(Sign.at(7, 0)));
		Sign.click(time, R.id.title_other);
		Sign.giveBack(edit, time);
		assertEquals("07:00-09:00", ((TextView) edit.findViewById(R.id.domain_time_content)).getText().toString());

		Sign.click(edit, R.id.title_other);
		// The save reaches the server asynchronously, so the test polls, with a limit of 10000,
		// until the screen closes.
		assertTrue(Wait.until(10000, () -> edit.isFinishing()));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1,2,3,4,5,6,7", planet.getString("signIntervalDay"));
		assertEquals(7, Sign.calendar(planet.getLong("signIntervalStartTime")).get(Calendar.HOUR_OF_DAY));
		// None of the edits touched the sign-in way, so it stays 1.
		assertEquals(1, planet.getInt("signAuthWay"));

		// the settings page now holds the saved planet: the red-packet screen starts from it
		Sign.click(info, R.id.planet_edit_red_layout);
		// Opened from the same info screen, which now holds the saved planet.
		EditRedSignDomainActivity red = Sign.next(info, EditRedSignDomainActivity.class);
		((Switch) red.findViewById(R.id.red_switch)).performClick();
		((EditText) red.findViewById(R.id.red_amount)).setText("5");
		((EditText) red.findViewById(R.id.red_num)).setText("4");
		((EditText) red.findViewById(R.id.red_deposit)).setText("3");
		Sign.click(red, R.id.title_other);
		// A deposit of 3 against a late amount of 5 is refused with this toast, and the screen
		// stays open for a retry.
		assertEquals("押金必须大于迟到金额", ShadowToast.getTextOfLatestToast());
		((EditText) red.findViewById(R.id.red_deposit)).setText("30");
		Sign.click(red, R.id.title_other);
		assertTrue(Wait.until(10000, () -> red.isFinishing()));
		assertEquals(1, planet.getInt("signType"));
		// The amount entered as 5 is stored as 500 and the deposit of 30 as 3000, so the server
		// keeps 100 times the entered figure, while the count of 4 stays 4.
		assertEquals(500, planet.getInt("redPacketAmount"));
		assertEquals(4, planet.getInt("redPacketCount"));
		assertEquals(3000, planet.getInt("foregift"));
		// Saving red packets leaves the days saved earlier unchanged.
		assertEquals("1,2,3,4,5,6,7", planet.getString("signIntervalDay"));

		// a planet fetched again shows what was saved
		assertEquals("1,2,3,4,5,6,7", Sign.fetch(planet.getString("id")).getClockTime());
		// Read back through the app's own fetch, the amount is 5 again, in the units that were
		// entered.
		assertEquals(5, Sign.fetch(planet.getString("id")).getRedSignAmount());
	}

	@Test
	public void onlyTheOwnerMayChangeSettings() throws Exception {
		// The owner goes straight into the store without signing in, so the session belongs to 小明.
		JSONObject owner = rule.server.store.addUser(new JSONObject().put("nick", "星主"));
		JSONObject planet = Sign.planet(rule.server, owner, new JSONObject().put("signAuthWay", 1)
				.put("signAuthValue", "a4:50:46:00:00:01"));
		JSONObject me = Session.signIn(rule.server, new JSONObject().put("nick", "小明"));
		Sign.join(rule.server, me, planet);

		ClockActivity clock = Sign.openPlanet(planet.getString("id"));
		Sign.click(clock, R.id.title_other);
		PlanetInfoEditActivity info = Sign.next(clock, PlanetInfoEditActivity.class);
		// A member who is not the owner gets both settings entries hidden.
		assertEquals(View.GONE, info.findViewById(R.id.planet_edit_sign_layout).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.planet_edit_red_layout).getVisibility());
	}
}
