/*
 * Checks asking for leave from the clock page. It covers LeaveTimeActivity refusing a missing or
 * reversed range, a successful request stored as a signLeaves row, an overlap the server refuses,
 * and the clock page showing on leave once today is covered. openLeave opens the leave screen from
 * the clock page's leave button. ask uses it to submit a range of days counted from today and
 * answers the toast that ends the request.
 */
package com.solralix.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.solralix.seoul.ClockActivity;
import com.solralix.seoul.LeaveTimeActivity;
import com.solralix.seoul.R;
import com.solralix.test.AppServerRule;
import com.solralix.test.Session;
import com.solralix.test.Wait;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

	@Rule
	public AppServerRule rule = new AppServerRule();

	/**
	 * Now moved by whole days, keeping the time of day; negative values go back.
	 */
	private static Calendar inDays(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, days);
		return calendar;
	}

	/**
	 * That day as yyyy-MM-dd, the form expected in startDay and endDay.
	 */
	private static String day(int days) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(inDays(days).getTime());
	}

	private LeaveTimeActivity openLeave(ClockActivity clock) {
		Sign.click(clock, R.id.fragment_clock_clock_leave);
		return Sign.next(clock, LeaveTimeActivity.class);
	}

	private String ask(ClockActivity clock, int from, int to) throws Exception {
		LeaveTimeActivity leave = openLeave(clock);
		Sign.pickTime(leave, R.id.start_time_select, inDays(from));
		Sign.pickTime(leave, R.id.end_time_select, inDays(to));
		// Clears toasts, so the wait ends only on the answer to this submit.
		ShadowToast.reset();
		Sign.click(leave, R.id.submit_apply);
		assertTrue(Wait.until(10000, () -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void memberAsksForLeaveFromTheClockPage() throws Exception {
		JSONObject owner = rule.server.store.addUser(new JSONObject().put("nick", "星主"));
		// No Wi-Fi is connected in this test, and leave requests still go through.
		JSONObject planet = Sign.planet(rule.server, owner, new JSONObject().put("signAuthWay", 1)
				.put("signAuthValue", "a4:50:46:00:00:01"));
		JSONObject me = Session.signIn(rule.server, new JSONObject().put("nick", "小明"));
		Sign.join(rule.server, me, planet);
		ClockActivity clock = Sign.openPlanet(planet.getString("id"));
		final TextView state = (TextView) clock.findViewById(R.id.fragment_clock_clock_text);
		final TextView hours = (TextView) clock.findViewById(R.id.fragment_clock_clock_status);
		// the layout already says 打卡, so wait for the status answer's hours
		assertTrue(Wait.until(10000, () -> hours.getText().toString().startsWith("打卡时间")));
		assertEquals("打卡", state.getText().toString());
		assertEquals(View.VISIBLE, clock.findViewById(R.id.fragment_clock_clock_leave).getVisibility());

		LeaveTimeActivity leave = openLeave(clock);
		// The toast is read at once, with no wait, because these range checks answer before any
		// request is sent.
		Sign.click(leave, R.id.submit_apply);
		assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
		Sign.pickTime(leave, R.id.start_time_select, inDays(1));
		// An end of today before a start of tomorrow is refused the same way.
		Sign.pickTime(leave, R.id.end_time_select, inDays(0));
		Sign.click(leave, R.id.submit_apply);
		assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
		Sign.pickTime(leave, R.id.end_time_select, inDays(2));
		// The chosen end day shows as MM月dd日.
		assertEquals(new java.text.SimpleDateFormat("MM月dd日").format(inDays(2).getTime()),
				((TextView) leave.findViewById(R.id.end_time_show)).getText().toString());
		Sign.click(leave, R.id.submit_apply);
		assertTrue(Wait.until(10000, () -> leave.isFinishing()));
		assertEquals("请假成功", ShadowToast.getTextOfLatestToast());

		List<JSONObject> leaves = rule.server.store.table("signLeaves");
		assertEquals(1, leaves.size());
		assertEquals(me.getString("id"), leaves.get(0).getString("uid"));
		assertEquals(day(1), leaves.get(0).getString("startDay"));
		assertEquals(day(2), leaves.get(0).getString("endDay"));

		// Days 2 to 3 overlap the stored 1 to 2 on day 2, so the server refuses them; a one-day
		// leave for today overlaps nothing and succeeds.
		assertEquals("这段时间已经请过假了", ask(clock, 2, 3));
		assertEquals("请假成功", ask(clock, 0, 0));
		// Reads the list taken above, which counts the new row without being fetched again.
		assertEquals(2, leaves.size());

		ClockActivity again = Sign.openPlanet(planet.getString("id"));
		final TextView stateAgain = (TextView) again.findViewById(R.id.fragment_clock_clock_text);
		// Today is now covered, so a reopened clock page shows on leave (请假中).
		assertTrue(Wait.until(10000, () -> "请假中".equals(stateAgain.getText().toString())));
	}
}
