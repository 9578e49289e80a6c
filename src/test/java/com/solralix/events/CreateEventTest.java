/*
 * Drives the event form CreateActiveDomainActivity from end to end. The first test fills in title
 * and text, takes the place from LocationActivity, the dates from PopActivity and a cover from the
 * picture pop, then submits. It checks that the home screen opens the new planet once and that the
 * stored homelands row holds what was entered. The second test feeds date pairs around the year
 * boundary and reads the toast the form answers with. Each sub-screen the form starts is captured
 * as an intent, and its answer is given back through receiveResult.
 */
package com.solralix.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.EditText;

import com.alibaba.mobileim.conversation.IMStore;
import com.solralix.X1038.R;
import com.solralix.seoul.ActionCardActivity;
import com.solralix.seoul.CreateActiveDomainActivity;
import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.LocationActivity;
import com.solralix.seoul.PopActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Session;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.Data;

@RunWith(RobolectricTestRunner.class)
public class CreateEventTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@Test
	public void createsAnEventPlanetAndOpensIt() throws Exception {
		// The returned user JSON's id is later expected as the row's ownerUid.
		JSONObject owner = Session.signIn(serverRule.server, new JSONObject().put("nick", "星主"));
		// Sets the position the place screen will report; "北京市朝阳区国贸" is the address expected in
		// the form.
		Events.here(39.9, 116.4, "北京市", "北京市", "北京市朝阳区国贸");
		// The cover is stored under a fresh id; the picture pop's answer hands that id back, and
		// the row must keep it.
		String cover = serverRule.server.store.newId();
		serverRule.server.store.putFile(cover, "cover.jpg", new byte[] {1, 2, 3});

		CreateActiveDomainActivity form = Robolectric.buildActivity(CreateActiveDomainActivity.class).setup().get();
		((EditText) form.findViewById(R.id.schedule_title)).setText("春季发布会");
		((EditText) form.findViewById(R.id.schedule_content)).setText("新品发布与交流");

		// the place: the current position, taken with the cancel text
		form.findViewById(R.id.select_address).performClick();
		// peek leaves the intent queued, so Events.next can still build LocationActivity from it,
		// while placeRequest is kept for the answer.
		Intent placeRequest = shadowOf(form).peekNextStartedActivity();
		LocationActivity place = Events.next(form, LocationActivity.class);
		Events.await("the position", () -> "定位成功".equals(ShadowToast.getTextOfLatestToast()));
		place.findViewById(R.id.calcel_search).performClick();
		// Gives the form whatever code and intent LocationActivity set when it finished.
		shadowOf(form).receiveResult(placeRequest, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		assertEquals("北京市朝阳区国贸", ((EditText) form.findViewById(R.id.schedule_address)).getText().toString());

		// the dates, one day, as the pickers open
		pick(form, R.id.schedule_start_time);
		pick(form, R.id.schedule_end_time);

		// the cover, as the picture pop answers once it uploaded one
		form.findViewById(R.id.add_active_img).performClick();
		Intent coverRequest = shadowOf(form).getNextStartedActivity();
		assertEquals(4, coverRequest.getIntExtra("pop_type", 0));
		// The answer carries the stored cover's id under "clip_picture_mid".
		shadowOf(form).receiveResult(coverRequest, 2001, new Intent().putExtra("clip_picture_mid", cover));

		// title_other submits the form.
		form.findViewById(R.id.title_other).performClick();
		Events.await("the home screen", () -> shadowOf(form).peekNextStartedActivity() != null);
		// the home screen opens the new planet (action 100), once
		ExpandMainActivity main = Events.next(form, ExpandMainActivity.class);
		Events.await("the event planet", () -> shadowOf(main).peekNextStartedActivity() != null);
		ActionCardActivity planet = Events.next(main, ActionCardActivity.class);
		// Nothing else was started from main, so the planet opened only once.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("春季发布会", ((android.widget.TextView) planet.findViewById(R.id.title_title)).getText().toString());

		JSONObject row = Data.find(serverRule.server.store.table("homelands"), "name", "春季发布会");
		assertEquals(11, row.getInt("planetType"));
		assertEquals("新品发布与交流", row.getString("descrp"));
		assertEquals("北京市", row.getString("city"));
		assertEquals(39.9, row.getDouble("latitude"), 1e-9);
		assertEquals(cover, row.getString("cover"));
		assertEquals(owner.getString("id"), row.getString("ownerUid"));
		// The owner's IM account is the server's loginPre plus the user id, and it must already be
		// in the event's tribe.
		assertTrue("the owner is in the event's chat", IMStore.isTribeMember(
				serverRule.server.config.getString("loginPre") + owner.getString("id"), row.getLong("bevyId")));
		// Both sides are formatted in the default time zone, so the day compares consistently.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, new SimpleDateFormat("yyyy-MM-dd").format(new Date(row.getLong("startTime"))));
		assertEquals(today, new SimpleDateFormat("yyyy-MM-dd").format(new Date(row.getLong("endTime"))));
	}

	@Test
	public void eventDatesAreComparedAcrossTheYear() throws Exception {
		Session.signIn(serverRule.server, new JSONObject().put("nick", "星主"));
		CreateActiveDomainActivity form = Robolectric.buildActivity(CreateActiveDomainActivity.class).setup().get();
		((EditText) form.findViewById(R.id.schedule_title)).setText("跨年活动");
		((EditText) form.findViewById(R.id.schedule_content)).setText("介绍");
		form.findViewById(R.id.select_address).performClick();
		Intent placeRequest = shadowOf(form).getNextStartedActivity();
		com.solralix.entity.ScheduleLocation where = new com.solralix.entity.ScheduleLocation();
		where.setScheduleTitle("会场");
		shadowOf(form).receiveResult(placeRequest, Activity.RESULT_OK, new Intent().putExtra("schedule_location", where));

		// "设置一个主题图片吧" is what the form answers once the dates pass, since this form has no cover;
		// the other toasts are date refusals.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// a start on a later day of next year than of this one, and an end in the year after the start
		assertEquals("设置一个主题图片吧", check(form, date(year + 1, Calendar.JANUARY, 1), date(year + 1, Calendar.JANUARY, 2)));
		// The end's day of year (2) is below the start's (365) but its year is later, so the pair
		// must still pass as ordered.
		assertEquals("设置一个主题图片吧", check(form, date(year, Calendar.DECEMBER, 31), date(year + 1, Calendar.JANUARY, 2)));
		assertEquals("开始时间不能晚于结束时间", check(form, date(year + 1, Calendar.JANUARY, 2), date(year, Calendar.DECEMBER, 31)));
		// One year ago plus one day has a day of year just after today's, so only a check that
		// takes the year into account sees that it is in the past.
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		lastYear.add(Calendar.DAY_OF_YEAR, 1);
		assertEquals("开始时间要晚于当前时间", check(form, lastYear, date(year + 1, Calendar.JANUARY, 2)));
	}

	/** Opens the date picker from the field, confirms what it shows and hands its answer back. */
	private static void pick(Activity form, int field) {
		// peek keeps the request queued for Events.next while a copy is kept to answer it.
		form.findViewById(field).performClick();
		Intent request = shadowOf(form).peekNextStartedActivity();
		PopActivity pop = Events.next(form, PopActivity.class);
		pop.findViewById(R.id.change_date_sure).performClick();
		shadowOf(form).receiveResult(request, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
	}

	/** Gives the form the two dates as the pickers would, asks it to create and answers its message. */
	private static String check(Activity form, Calendar start, Calendar end) {
		// Each picker is answered with the given Calendar under "data_time_result_time", as
		// PopActivity would send it.
		form.findViewById(R.id.schedule_start_time).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data_time_result_time", start));
		form.findViewById(R.id.schedule_end_time).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data_time_result_time", end));
		// Reset so the toast read below comes from this submit only; it is null if the form shows
		// none.
		ShadowToast.reset();
		form.findViewById(R.id.title_other).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static Calendar date(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// Fixes the time at 10:00:00 on the given day; the month is zero-based, as the Calendar
		// constants pass it, and milliseconds keep their current value.
		calendar.set(year, month, day, 10, 0, 0);
		return calendar;
	}
}
