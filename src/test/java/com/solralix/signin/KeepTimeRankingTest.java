/*
 * Tests the on-time streak ranking on ClockActivity's rank view, using sign-in and leave rows
 * written straight into the server store's tables. The planet field is shared by the test and the
 * helpers member and signed, so the test must set it before calling either. Days are given
 * relative to today and formatted the way the store's day columns hold them. After the rank tab is
 * clicked, the test waits for the list to fill and checks each visible row by its position.
 */
package com.solralix.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.seoul.ClockActivity;
import com.solralix.seoul.R;
import com.solralix.test.AppServerRule;
import com.solralix.test.Wait;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeepTimeRankingTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	/**
	 * Set by the test before member or signed run, since both read its id.
	 */
	private JSONObject planet;

	/**
	 * Today plus days in the default time zone, formatted as yyyy-MM-dd; for example, -1 gives
	 * yesterday's date.
	 */
	private static String day(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/** A clock-in record as the server keeps it, days from today (0 today, -1 yesterday). */
	private void signed(JSONObject user, int days, boolean late) throws Exception {
		// late is stored as 1 or 0; every record uses mid "1".
		rule.server.store.table("signRecords").add(new JSONObject().put("id", rule.server.store.newId())
				.put("uid", user.getString("id")).put("homelandId", planet.getString("id")).put("mid", "1")
				.put("day", day(days)).put("createTime", System.currentTimeMillis()).put("late", late ? 1 : 0));
	}

	private JSONObject member(String nick) throws Exception {
		JSONObject user = rule.server.store.addUser(new JSONObject().put("nick", nick));
		Sign.join(rule.server, user, planet);
		return user;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void membersRankByOnTimeStreakWithMoveSinceYesterday() throws Exception {
		JSONObject owner = rule.server.store.addUser(new JSONObject().put("nick", "星主"));
		planet = Sign.planet(rule.server, owner, new JSONObject().put("signAuthWay", 1)
				.put("signAuthValue", "a4:50:46:00:00:01"));
		JSONObject a = member("阿甲");
		JSONObject b = member("阿乙");
		JSONObject c = member("阿丙");
		// 阿甲 signed today and the two days before on time, and was late on the third day back,
		// which ends the run at 3.
		signed(a, 0, false);
		signed(a, -1, false);
		signed(a, -2, false);
		signed(a, -3, true); // late: does not count
		signed(b, -1, false); // today not yet: the run goes on
		signed(b, -2, false);
		signed(b, -3, false);
		// 阿丙 signed on -1 and -3 and was on leave for -2; the expected streak of 2 shows the leave
		// day neither counts nor breaks the run.
		signed(c, -1, false);
		rule.server.store.table("signLeaves").add(new JSONObject().put("uid", c.getString("id"))
				.put("homelandId", planet.getString("id")).put("startDay", day(-2)).put("endDay", day(-2)));
		signed(c, -3, false);

		ClockActivity clock = Sign.openPlanet(planet.getString("id"));
		Sign.click(clock, R.id.activity_clock_rank);
		final ListView list = (ListView) clock.findViewById(R.id.keep_list);
		// The rows arrive after the server answers; 4 is the three members plus the owner, who has
		// no records.
		assertTrue(Wait.until(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
		// Lets the list lay out its child views so that getChildAt returns rows.
		Sign.idleFor(50);

		// 阿甲 and 阿乙 are both at 3, with 阿甲 first; the owner has a streak of 0 and shows rank text
		// 4.
		String[][] expected = {
				// nick, rank text, streak, move
				{"阿甲", "", "连续打卡:3天", "1"},
				{"阿乙", "", "连续打卡:3天", "1"},
				{"阿丙", "", "连续打卡:2天", ""},
				{"星主", "4", "连续打卡:0天", ""},
		};
		// Rows are checked by child index, so all four must be laid out at once.
		for (int i = 0; i < expected.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(expected[i][0], text(row, R.id.strong_nick));
			assertEquals(expected[i][1], text(row, R.id.rank));
			assertEquals(expected[i][2], text(row, R.id.strong_answer_count));
			assertEquals(expected[i][3], text(row, R.id.upOrDown));
		}
		// Row 0 is 阿甲, the only member with a record for today; only that row's sign_view is
		// checked.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.sign_view).getVisibility());
	}
}
