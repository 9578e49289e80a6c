/*
 * Tests an event's schedules. The owner creates, edits and deletes one through
 * CreateScheduleActivity, whose time picker, place, guest search and attachment sub-screens are
 * each answered in turn. A guest puts the schedules into the phone calendar and opens a schedule's
 * place on the map, with the navigation prompt. The last test checks the form's date rules. Times
 * come from nextYear, so events lie in next January whatever day the tests run. There are two ways
 * to set a time: pick turns the hour wheel in PopActivity, while check hands a Calendar straight
 * back as the picker's result.
 */
package com.solralix.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.solralix.X1038.R;
import com.solralix.fragment.ScheduleFragment;
import com.solralix.seoul.CreateScheduleActivity;
import com.solralix.seoul.LocationActivity;
import com.solralix.seoul.MailSearchActivity;
import com.solralix.seoul.PopActivity;
import com.solralix.seoul.ScheduleLocationActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Session;
import com.wheelview.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.Data;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	/** The form remembers the last schedule's end for the next one of the same event, in a static. */
	@Before
	public void forgetTheLastSchedule() {
		// A fresh ActiveCalendar replaces whatever an earlier test left in the static, so each
		// form starts from its own event's dates.
		com.solralix.utils.DateTimePickDialogUtil.onlyCalendar = new com.solralix.entity.ActiveCalendar();
	}

	@Test
	public void theOwnerCreatesEditsAndDeletesASchedule() throws Exception {
		JSONObject owner = serverRule.server.store.addUser(new JSONObject().put("nick", "星主"));
		// The event runs from January 10 00:00 to 1 ms before January 12 00:00 of next year.
		JSONObject event = Events.event(serverRule.server, owner, "春季发布会", "北京", nextYear(10, 0), nextYear(12, 0) - 1);
		// The speaker's card is added through the API, and its id is what the saved schedule's
		// cardIds must hold.
		JSONObject speaker = Events.call("/m11/schedule/v/add-card.json", owner, "homelandId", event.getString("id"),
				"name", "李演讲", "mobile", "13700000002", "company", "某某科技").getJSONObject("attachment").getJSONObject("data");
		Session.signInAs(owner);
		// Sets the position before the page exists, so the location screen later finds this fix
		// and its place names.
		Events.here(39.91, 116.41, "北京市", "北京市", "国家会议中心");
		StubActivity page = Events.page(ScheduleFragment.class, bundleOf(event));
		ListView list = page.findViewById(R.id.schedule_list);

		page.findViewById(R.id.add_schedule).performClick();
		Intent createRequest = shadowOf(page).peekNextStartedActivity();
		CreateScheduleActivity form = Events.next(page, CreateScheduleActivity.class);
		((EditText) form.findViewById(R.id.schedule_title)).setText("开幕式");
		((EditText) form.findViewById(R.id.schedule_content)).setText("致辞与介绍");
		// times: the pickers open on the event's first day; the end is moved one hour on
		pick(form, R.id.schedule_start_time, 0);
		pick(form, R.id.schedule_end_time, 1);
		// place: the current position
		form.findViewById(R.id.schedule_address).performClick();
		Intent placeRequest = shadowOf(form).peekNextStartedActivity();
		LocationActivity place = Events.next(form, LocationActivity.class);
		// The toast shows once the location screen has a fix; closing it then returns that
		// position as the place.
		Events.await("the position", () -> "定位成功".equals(ShadowToast.getTextOfLatestToast()));
		place.findViewById(R.id.calcel_search).performClick();
		shadowOf(form).receiveResult(placeRequest, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		// a guest: searched by name among the cards
		GridView guests = form.findViewById(R.id.add_guest).findViewById(R.id.guest_view);
		// The last cell of the guest grid opens the dialog, so the card search is reached through
		// it.
		guests.getAdapter().getView(guests.getAdapter().getCount() - 1, null, guests).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		choose.findViewById(R.id.layout_add_mail).performClick();
		Intent guestRequest = shadowOf(form).peekNextStartedActivity();
		MailSearchActivity search = Events.next(form, MailSearchActivity.class);
		((EditText) search.findViewById(R.id.ev_search_content)).setText("李");
		ListView found = search.findViewById(R.id.lv_search_result);
		Events.await("the card found", () -> found.getAdapter().getCount() == 1);
		// Clicking the found card sets the search screen's result, which is handed back to the
		// form.
		found.getAdapter().getView(0, null, found).performClick();
		shadowOf(form).receiveResult(guestRequest, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// an attachment: a file chosen on the phone, uploaded
		File agenda = new File(RuntimeEnvironment.getApplication().getCacheDir(), "议程.pdf");
		FileOutputStream out = new FileOutputStream(agenda);
		// The bytes start with a PDF header, and the stored file is compared to them exactly
		// below.
		out.write("%PDF-1.4 agenda".getBytes("UTF-8"));
		out.close();
		// Menu item 1 starts a chooser activity, answered with the file's Uri as a picked file
		// would be.
		form.onContextItemSelected(new RoboMenuItem(1));
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(agenda)));
		// The upload runs asynchronously, and this toast marks its end.
		Events.await("the upload", () -> "上传完成".equals(ShadowToast.getTextOfLatestToast()));

		form.findViewById(R.id.title_other).performClick();
		Events.await("the schedule sent", form::isFinishing);
		shadowOf(page).receiveResult(createRequest, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// Only one schedule has been saved, so row 0 is the new one.
		JSONObject saved = serverRule.server.store.table("schedules").get(0);
		assertEquals("开幕式", saved.getString("title"));
		assertEquals(nextYear(10, 0), saved.getLong("startTime"));
		assertEquals(nextYear(10, 1), saved.getLong("endTime"));
		assertEquals("国家会议中心", saved.getString("address"));
		assertEquals(speaker.getString("id"), saved.getString("cardIds"));
		assertEquals("议程.pdf", saved.getString("attachmentName"));
		assertEquals("%PDF-1.4 agenda", new String(serverRule.server.store.file(saved.getString("attachment")).bytes, "UTF-8"));
		// the schedule and the list's load-more footer
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("开幕式", ((TextView) row.findViewById(R.id.schedule_title)).getText().toString());

		// edit: the title
		row.findViewById(R.id.modify_schedule).performClick();
		Intent modifyRequest = shadowOf(page).peekNextStartedActivity();
		CreateScheduleActivity edit = Events.next(page, CreateScheduleActivity.class);
		assertEquals("开幕式", ((EditText) edit.findViewById(R.id.schedule_title)).getText().toString());
		((EditText) edit.findViewById(R.id.schedule_title)).setText("开幕式与主旨演讲");
		edit.findViewById(R.id.title_other).performClick();
		Events.await("the schedule saved", edit::isFinishing);
		shadowOf(page).receiveResult(modifyRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("开幕式与主旨演讲", serverRule.server.store.table("schedules").get(0).getString("title"));
		// Editing only the title keeps the guest card the schedule had.
		assertEquals(speaker.getString("id"), serverRule.server.store.table("schedules").get(0).getString("cardIds"));
		row = list.getAdapter().getView(0, null, list);
		assertEquals("开幕式与主旨演讲", ((TextView) row.findViewById(R.id.schedule_title)).getText().toString());

		// delete
		row.findViewById(R.id.delete_schedule).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's posted work, so the list updates from the confirmed delete before
		// it is counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Only the footer is left in the list, while the server's delete is awaited below.
		assertEquals(1, list.getAdapter().getCount());
		Events.await("the schedule deleted", () -> serverRule.server.store.table("schedules").isEmpty());
	}

	@Test
	public void aGuestPutsTheSchedulesInThePhoneCalendarOnceAndSeesAPlace() throws Exception {
		// The installed calendar is kept, so its events table can be read after the adds.
		PhoneCalendar calendar = PhoneCalendar.install();
		JSONObject owner = serverRule.server.store.addUser(new JSONObject().put("nick", "星主"));
		JSONObject guest = serverRule.server.store.addUser(new JSONObject().put("nick", "小明"));
		JSONObject event = Events.event(serverRule.server, owner, "春季发布会", "北京", nextYear(10, 0), nextYear(12, 0) - 1);
		String id = event.getString("id");
		// The closing is added first although it starts later, so the list order below comes from
		// start times, not insertion.
		Events.call("/m11/schedule/v/add-or-update.json", owner, "homelandId", id, "title", "闭幕式",
				"startTime", text(nextYear(11, 15)), "endTime", text(nextYear(11, 16)));
		Events.call("/m11/schedule/v/add-or-update.json", owner, "homelandId", id, "title", "开幕式",
				"startTime", text(nextYear(10, 9)), "endTime", text(nextYear(10, 10)), "address", "国家会议中心",
				"latitude", "39.91", "longitude", "116.41");
		Session.signInAs(guest);
		ActivityController<StubActivity> controller = Events.pageController(ScheduleFragment.class, bundleOf(event));
		ListView list = controller.get().findViewById(R.id.schedule_list);
		// Two schedules plus the footer make 3.
		Events.await("the schedules and the footer", () -> list.getAdapter().getCount() == 3);
		// made again, as a turn of the device does, it lists the same event's schedules
		controller.recreate();
		StubActivity page = controller.get();
		ListView again = page.findViewById(R.id.schedule_list);
		Events.await("the schedules again", () -> again.getAdapter().getCount() == 3);
		// by start time: the opening first
		View first = again.getAdapter().getView(0, null, again);
		assertEquals("开幕式", ((TextView) first.findViewById(R.id.schedule_title)).getText().toString());

		// Looked up under the parent of add_schedule_layout, because rows also carry an
		// add_calendar view.
		View addAll = ((View) page.findViewById(R.id.add_schedule_layout).getParent()).findViewById(R.id.add_calendar);
		addAll.performClick();
		// The add-all toast reports the number of schedules it wrote.
		assertEquals("成功添加 2 条日历", ShadowToast.getTextOfLatestToast());
		addAll.performClick();
		// A second add-all still leaves 2 calendar rows; the schedules already there are not
		// written again.
		assertEquals(2, calendar.rows("events").size());
		first.findViewById(R.id.add_calendar).performClick();
		// A row's own button reports an update of the entry already in the calendar, and the count
		// stays 2.
		assertEquals("已经更新到系统日历", ShadowToast.getTextOfLatestToast());
		List<android.content.ContentValues> events = calendar.rows("events");
		assertEquals(2, events.size());
		// The second calendar row holds the opening, with dtstart equal to its start time of
		// January 10 09:00.
		assertEquals(nextYear(10, 9), (long) events.get(1).getAsLong("dtstart"));
		assertEquals("开幕式", events.get(1).getAsString("title"));

		first.findViewById(R.id.schedule_address).performClick();
		ScheduleLocationActivity place = Events.next(page, ScheduleLocationActivity.class);
		com.amap.api.maps2d.MapView map = place.findViewById(R.id.schedule_map);
		List<Marker> markers = map.getMap().getMapScreenMarkers();
		// Only the opening has coordinates, and its map shows one marker, titled with its address.
		assertEquals(1, markers.size());
		assertEquals("国家会议中心", markers.get(0).getTitle());
		assertEquals(39.91, markers.get(0).getPosition().latitude, 1e-6);

		// a tap on the marker offers navigation with the map app: once it is installed, to the place
		android.graphics.Point at = map.getMap().getProjection().toScreenLocation(markers.get(0).getPosition());
		PlaceTest.tap(map, at.x, at.y - 10);
		android.app.AlertDialog prompt = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("\n是否用高德地图进行导航\n", shadowOf(prompt).getMessage().toString());
		prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// With the map app's package missing, confirming the prompt only shows this toast.
		Events.await("the answer", () -> "亲 您还没安装高德地图".equals(ShadowToast.getTextOfLatestToast()));
		android.content.pm.PackageInfo amap = new android.content.pm.PackageInfo();
		amap.packageName = "com.autonavi.minimap";
		// After this package is installed, a second tap and confirm start navigation.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
		PlaceTest.tap(map, at.x, at.y - 10);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The navigation intent is started through the application, so it is read from the
		// application's shadow.
		Events.await("the navigation", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Uri navi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
		assertEquals("androidamap", navi.getScheme());
		// Coordinates are written with six decimals, so 39.91 appears as 39.910000.
		assertEquals("39.910000", navi.getQueryParameter("lat"));
		assertEquals("116.410000", navi.getQueryParameter("lon"));
	}

	@Test
	public void aScheduleMustLieInsideItsEventAndEndLaterThanNow() throws Exception {
		JSONObject owner = serverRule.server.store.addUser(new JSONObject().put("nick", "星主"));
		long now = System.currentTimeMillis();
		// an event from December 31 to January 2 of the year after
		Calendar first = Calendar.getInstance();
		// December 31 00:00:00 of this year, local time.
		first.set(first.get(Calendar.YEAR), Calendar.DECEMBER, 31, 0, 0, 0);
		// Calendar.set leaves the milliseconds of getInstance in place, so they are taken off to
		// reach the whole second.
		long start = first.getTimeInMillis() - first.get(Calendar.MILLISECOND);
		// Ends 1 ms before January 3 00:00, so the event covers December 31 to January 2.
		JSONObject event = Events.event(serverRule.server, owner, "跨年晚会", "北京", start, start + 3 * Events.DAY - 1);
		Session.signInAs(owner);
		// The schedule key is read here because this file's bundleOf stores the info under it.
		com.solralix.entity.DomainInfo info = (com.solralix.entity.DomainInfo) bundleOf(event).getSerializable(ScheduleFragment.SCHEDULE_DOMAININFO);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateScheduleActivity.class)
				.putExtra("schedule_type", 2).putExtra("schedle_create_domain", info);
		CreateScheduleActivity form = org.robolectric.Robolectric.buildActivity(CreateScheduleActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.schedule_title)).setText("倒计时");
		// A start at 03:00 and an end at 01:00 the same day puts the start after the end.
		assertEquals("开始时间不能晚于结束时间", check(form, start + 3 * 3600000L, start + 3600000L));
		// The start is one hour before the event begins.
		assertEquals("开始时间不能早于活动开始时间", check(form, start - 3600000L, start + 3600000L));
		// The end, January 3 01:00, is after the event's last millisecond.
		assertEquals("结束时间不能晚于活动结束时间", check(form, start + Events.DAY, start + 3 * Events.DAY + 3600000L));
		// across the new year, inside the event: sent
		check(form, start + 23 * 3600000L, start + 25 * 3600000L);
		Events.await("the schedule sent", form::isFinishing);
		assertEquals(start + 25 * 3600000L, serverRule.server.store.table("schedules").get(0).getLong("endTime"));

		// This event ended two days ago, so any time inside it has already passed.
		JSONObject past = Events.event(serverRule.server, owner, "去年的会", "北京", now - 10 * Events.DAY, now - 2 * Events.DAY);
		info = (com.solralix.entity.DomainInfo) bundleOf(past).getSerializable(ScheduleFragment.SCHEDULE_DOMAININFO);
		// new Intent(intent) copies the first form's extras, and only the domain is replaced.
		form = org.robolectric.Robolectric.buildActivity(CreateScheduleActivity.class,
				new Intent(intent).putExtra("schedle_create_domain", info)).setup().get();
		((EditText) form.findViewById(R.id.schedule_title)).setText("回顾");
		// From five to four days ago lies inside the past event, so only the rule about the
		// current time is left to fail.
		assertEquals("结束时间要晚于当前时间", check(form, now - 5 * Events.DAY, now - 4 * Events.DAY));
	}

	/** Gives the form the two times as its pickers would, sends it and answers its message. */
	private static String check(CreateScheduleActivity form, long start, long end) {
		// Sets the start field first, then the end.
		for (long time : new long[] {start, end}) {
			// The field click records a picker activity, which is answered below instead of run.
			form.findViewById(time == start ? R.id.schedule_start_time : R.id.schedule_end_time).performClick();
			Calendar picked = Calendar.getInstance();
			picked.setTimeInMillis(time);
			// The picker's answer is a Calendar under data_time_result_time, set to the wanted
			// millisecond.
			shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("data_time_result_time", picked));
		}
		// Clears earlier toasts, so the text read after the send comes from this send or is null
		// when none is shown.
		ShadowToast.reset();
		form.findViewById(R.id.title_other).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the picker from the field, moves its hour wheel by hours, confirms and hands the answer back. */
	private static void pick(Activity form, int field, int hours) {
		form.findViewById(field).performClick();
		Intent request = shadowOf(form).peekNextStartedActivity();
		// Builds the PopActivity the field started, so its wheels can be turned.
		PopActivity pop = Events.next(form, PopActivity.class);
		WheelView hour = pop.findViewById(R.id.time_hour);
		// With hours at 0 no drag is made, and the picker's first value is confirmed.
		for (int i = 0; i < hours; i++) {
			drag(hour, true);
		}
		pop.findViewById(R.id.change_date_sure).performClick();
		shadowOf(form).receiveResult(request, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
	}

	/** A finger moves the wheel on by one item (up), or back by one. */
	static void drag(WheelView wheel, boolean up) {
		// The step is 36 scaled pixels, up or down; at a scaledDensity of 1.5 it is 54 pixels.
		float step = (up ? 1 : -1) * wheel.getContext().getResources().getDisplayMetrics().scaledDensity * 18 * 2;
		long down = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 200, 0));
		// A short first move of 10/36 of the step, 10 pixels when the step is 36, comes before the
		// full move.
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 10, 200 - 10 * step / 36, 0));
		// The full step comes 500 ms after the down, and the up at 1000 ms ends there.
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, 10, 200 - step, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 10, 200 - step, 0));
		// Runs the wheel's posted scrolling, so it settles on its item before the next drag or the
		// confirm.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Next year's January day at the hour, local time. */
	static long nextYear(int day, int hour) {
		Calendar calendar = Calendar.getInstance();
		// Year plus one, January, the given day and hour, with minutes and seconds at zero;
		// nextYear(10, 9) is January 10 09:00 of next year.
		calendar.set(calendar.get(Calendar.YEAR) + 1, Calendar.JANUARY, day, hour, 0, 0);
		// Milliseconds are cleared so values compare exactly with what the server stores.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	private static String text(long time) {
		// Formats in the default local zone, as nextYear computes, so the text names the same time
		// as its millisecond value.
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(time));
	}

	private static android.os.Bundle bundleOf(JSONObject event) throws Exception {
		com.solralix.entity.DomainInfo info = new com.solralix.entity.DomainInfo();
		// The view of the event comes from see-homeland through Events.call with an empty id and
		// token, the same call CardsTest's bundleOf makes.
		JSONObject view = Events.call("/m0/homeland/see-homeland", new JSONObject().put("id", "").put("token", ""),
				"homelandid", event.getString("id")).getJSONObject("attachment").getJSONObject("data");
		info.fillThis(view);
		android.os.Bundle bundle = new android.os.Bundle();
		// Stored under SCHEDULE_DOMAININFO, the key ScheduleFragment reads its event from.
		bundle.putSerializable(ScheduleFragment.SCHEDULE_DOMAININFO, info);
		return bundle;
	}
}
