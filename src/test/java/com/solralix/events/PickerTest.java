/*
 * Exercises the date and time pickers by driving their wheels. pick opens the PopActivity a form
 * field starts, turns one wheel to an item, confirms, and hands the result back to the form as an
 * activity result, so the form's checks run on what the wheel chose. The tests cover an hour
 * window, the leave form's checks against now and against its end, and the days-only date picker
 * keeping its year and clamping the day when the month changes.
 */
package com.solralix.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.seoul.CalendarSelectActivity;
import com.solralix.seoul.PopActivity;
import com.wheelview.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	@Test
	public void aClockInWindowIsPickedOnTheWheels() {
		CalendarSelectActivity select = Robolectric.buildActivity(CalendarSelectActivity.class).setup().get();
		pick(select, R.id.start_time, R.id.time_hour, 8);
		pick(select, R.id.end_time, R.id.time_hour, 18);
		// The field's first two characters are the hour the wheel set.
		assertEquals("08", ((TextView) select.findViewById(R.id.start_time)).getText().toString().substring(0, 2));
		assertEquals("18", ((TextView) select.findViewById(R.id.end_time)).getText().toString().substring(0, 2));
		// title_other confirms the form, and the result code and intent are read from the shadow.
		select.findViewById(R.id.title_other).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		assertEquals(8, ((Calendar) result.getSerializableExtra("select_result_start_calendar")).get(Calendar.HOUR_OF_DAY));
		assertEquals(18, ((Calendar) result.getSerializableExtra("select_result_end_calendar")).get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void aLeaveMustStartLaterThanNow() {
		// Select type 11 turns on the leave checks whose toasts follow.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarSelectActivity.class)
				.putExtra("select_calendar_type", 11);
		CalendarSelectActivity select = Robolectric.buildActivity(CalendarSelectActivity.class, intent).setup().get();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// today, as the picker opens, has already begun
		pick(select, R.id.start_time, R.id.time_year, 0);
		pick(select, R.id.end_time, R.id.time_year, 1);
		select.findViewById(R.id.title_other).performClick();
		assertEquals("请假开始时间不能早于当前时间", ShadowToast.getTextOfLatestToast());
		// next year on both ends, the start after the end
		pick(select, R.id.start_time, R.id.time_year, 2);
		select.findViewById(R.id.title_other).performClick();
		assertEquals("请假开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
		// Start and end in the same year pass both checks.
		pick(select, R.id.start_time, R.id.time_year, 1);
		select.findViewById(R.id.title_other).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(year + 1, ((Calendar) shadowOf(select).getResultIntent().getSerializableExtra("select_result_start_calendar")).get(Calendar.YEAR));
	}

	@Test
	public void thePickerOpensOnItsDateInAnotherYearAndKeepsDaysInTheMonth() {
		int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
		PopActivity pop = open(new GregorianCalendar(next, Calendar.JANUARY, 31));
		// Confirming without turning anything returns the same instant, so the picker opened on
		// next year's January 31.
		pop.findViewById(R.id.change_date_sure).performClick();
		assertEquals(new GregorianCalendar(next, Calendar.JANUARY, 31).getTimeInMillis(), result(pop).getTimeInMillis());

		pop = open(new GregorianCalendar(next, Calendar.JANUARY, 31));
		// One drag up moves the month wheel from January to February. Day 31 does not exist there,
		// so the expected day is February's actual maximum, 28 or 29 depending on the year.
		ScheduleTest.drag((WheelView) pop.findViewById(R.id.time_month), true);
		pop.findViewById(R.id.change_date_sure).performClick();
		Calendar february = result(pop);
		assertEquals(Calendar.FEBRUARY, february.get(Calendar.MONTH));
		assertEquals(new GregorianCalendar(next, Calendar.FEBRUARY, 1).getActualMaximum(Calendar.DAY_OF_MONTH), february.get(Calendar.DAY_OF_MONTH));
	}

	/** The event-date picker (days only) opened on the date. */
	private static PopActivity open(Calendar date) {
		Bundle bundle = new Bundle();
		// Type 1 is the days-only mode, and pop_type 5 selects the date picker.
		bundle.putInt("data_time_type", 1);
		bundle.putSerializable("data_time_calendar", date);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopActivity.class)
				.putExtra("pop_type", 5).putExtra("pop_bundle", bundle);
		return Robolectric.buildActivity(PopActivity.class, intent).setup().get();
	}

	private static Calendar result(PopActivity pop) {
		assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
		return (Calendar) shadowOf(pop).getResultIntent().getSerializableExtra("data_time_result_time");
	}

	/** Opens the picker from the field, turns the wheel up to the item, confirms, hands the answer back. */
	private static void pick(Activity form, int field, int wheelId, int item) {
		form.findViewById(field).performClick();
		// Peeked rather than taken, so Events.next can still take the same intent off the record,
		// while the peeked copy pairs the result with its request.
		Intent request = shadowOf(form).peekNextStartedActivity();
		PopActivity pop = Events.next(form, PopActivity.class);
		WheelView wheel = pop.findViewById(wheelId);
		// Drags toward the item one step at a time, at most 30 times; the assertion after the loop
		// fails if the wheel never reaches it.
		for (int turns = 0; wheel.getCurrentItem() != item && turns < 30; turns++) {
			ScheduleTest.drag(wheel, wheel.getCurrentItem() < item);
		}
		assertEquals(item, wheel.getCurrentItem());
		pop.findViewById(R.id.change_date_sure).performClick();
		// Delivers the pop's result code and intent to the form as the result for that request.
		shadowOf(form).receiveResult(request, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
	}
}
