/*
 * Creates a sign-in planet (type 12) through every settings screen, then reads the stored
 * homelands row back from the test server. Each setting follows one pattern: a click on a row of
 * the create screen, Sign.next to build the screen it started, input and a tap on title_other,
 * then Sign.giveBack to hand the result to the create screen. That result must arrive before the
 * next row is opened, and each summary text is asserted right after. The first test also follows
 * the create screen into the home screen and on to the planet's ClockActivity. The second test
 * checks that the day, time and create steps refuse bad input and store nothing.
 */
package com.solralix.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.solralix.seoul.CalendarSelectActivity;
import com.solralix.seoul.ClockActivity;
import com.solralix.seoul.CreateSignDomainActivity;
import com.solralix.seoul.EditRedSignDomainActivity;
import com.solralix.seoul.EdittextDoaminActivity;
import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.LocationActivity;
import com.solralix.seoul.R;
import com.solralix.seoul.SelectRangeActivity;
import com.solralix.seoul.WifiListActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Session;
import com.solralix.test.Wait;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateSignPlanetTest {

	/**
	 * rule.server is the test server each test seeds through config and store and then reads back.
	 */
	@Rule
	public AppServerRule rule = new AppServerRule();

	@After
	public void tearDown() {
		// Runs after every test so that a position set by Sign.placeAt does not carry into the
		// next one.
		Sign.forgetLocation();
	}

	/**
	 * The extras name planet type "12", the same type the first test's server config lists and the
	 * stored row's planetType is checked against.
	 */
	private CreateSignDomainActivity openCreate() {
		// as SelectPlanetFragment opens it for the sign-in planet type
		Intent intent = new Intent(Sign.app(), CreateSignDomainActivity.class)
				.putExtra("planet_icon", "0").putExtra("planet_name", "打卡")
				.putExtra("planet_type", "12").putExtra("planet_id", "12");
		return Robolectric.buildActivity(CreateSignDomainActivity.class, intent).setup().get();
	}

	/**
	 * Opens the text editor behind the given row, types and confirms. It must wait for the editor
	 * to finish before giving its result back, because the confirm goes through the server first.
	 */
	private void type(CreateSignDomainActivity create, int row, String text) throws Exception {
		Sign.click(create, row);
		EdittextDoaminActivity edit = Sign.next(create, EdittextDoaminActivity.class);
		((EditText) edit.findViewById(R.id.edit_domain_input)).setText(text);
		Sign.click(edit, R.id.title_other);
		assertTrue(Wait.until(10000, () -> edit.isFinishing())); // a new name is checked with the server first
		Sign.giveBack(create, edit);
	}

	@Test
	public void ownerCreatesSignPlanetWithEverySetting() throws Exception {
		// The server config lists only the sign-in planet type, under the same name the intent
		// extras use.
		rule.server.config.put("planets", new JSONArray().put(new JSONObject().put("planetType", 12).put("name", "打卡")));
		// Two tags, so the label grid waits for a count of 2; tapping item 0 picks the tag with id
		// 7, checked later as tagName 运动 and tagId "7".
		rule.server.store.table("tags").add(new JSONObject().put("id", 7).put("name", "运动"));
		rule.server.store.table("tags").add(new JSONObject().put("id", 8).put("name", "学习"));
		JSONObject owner = Session.signIn(rule.server, new JSONObject().put("nick", "星主"));
		CreateSignDomainActivity create = openCreate();

		type(create, R.id.domain_title_layout, "晨跑打卡团");
		type(create, R.id.domain_introduce, "每个工作日早上八点跑步");

		Sign.click(create, R.id.domain_lable_layout);
		EdittextDoaminActivity labels = Sign.next(create, EdittextDoaminActivity.class);
		final GridView grid = (GridView) labels.findViewById(R.id.edit_domain_label_grid);
		assertTrue(Wait.until(10000, () -> grid.getAdapter().getCount() == 2));
		grid.performItemClick(null, 0, 0);
		Sign.click(labels, R.id.title_other);
		Sign.giveBack(create, labels);
		assertEquals("运动", ((TextView) create.findViewById(R.id.label2)).getText().toString());

		Sign.click(create, R.id.domain_interval);
		SelectRangeActivity days = Sign.next(create, SelectRangeActivity.class);
		ListView dayList = (ListView) days.findViewById(R.id.week_list);
		// Taps rows 0 to 4, the first five days: the summary reads 工作日 and the stored
		// signIntervalDay is "1,2,3,4,5".
		for (int i = 0; i < 5; i++) {
			Sign.tapRow(dayList, i);
		}
		Sign.click(days, R.id.title_other);
		Sign.giveBack(create, days);
		assertEquals("工作日", ((TextView) create.findViewById(R.id.domain_interval_content)).getText().toString());

		Sign.click(create, R.id.domain_time);
		CalendarSelectActivity time = Sign.next(create, CalendarSelectActivity.class);
		// 8:00 to 9:30 are checked later as minutes of the day, 480 and 570, read back through
		// Sign.calendar from the stored timestamps.
		Sign.pickTime(time, R.id.start_time, Sign.calendar(Sign.at(8, 0)));
		Sign.pickTime(time, R.id.end_time, Sign.calendar(Sign.at(9, 30)));
		Sign.click(time, R.id.title_other);
		Sign.giveBack(create, time);
		assertEquals("08:00-09:30", ((TextView) create.findViewById(R.id.domain_time_content)).getText().toString());

		Sign.click(create, R.id.domain_auth_mode);
		WifiListActivity wifi = Sign.next(create, WifiListActivity.class);
		Sign.connectWifi(wifi, "Office", "a4:50:46:00:00:01", "Cafe", "a4:50:46:00:00:02");
		Sign.broadcastWifiConnected();
		ListView networks = (ListView) wifi.findViewById(R.id.list_datas);
		// The network list fills only after the connectivity broadcast above, so it is polled for
		// its two rows.
		assertTrue(Wait.until(5000, () -> networks.getAdapter().getCount() == 2));
		Sign.tapRow(networks, 1);
		// Sets the device position that LocationActivity reports; the test waits for its 定位成功
		// toast, and the same latitude and longitude are checked in the stored row.
		Sign.placeAt(31.2304, 121.4737);
		Sign.click(wifi, R.id.coordinate_layout);
		LocationActivity place = Sign.next(wifi, LocationActivity.class);
		assertTrue(Wait.until(5000, () -> "定位成功".equals(ShadowToast.getTextOfLatestToast())));
		Sign.click(place, R.id.calcel_search);
		Sign.giveBack(wifi, place);
		Sign.click(wifi, R.id.around_layout);
		SelectRangeActivity around = Sign.next(wifi, SelectRangeActivity.class);
		// Row 1 of the range list is stored as signAuthRange 200.
		Sign.tapRow((ListView) around.findViewById(R.id.week_list), 1);
		Sign.click(around, R.id.title_other);
		Sign.giveBack(wifi, around);
		Sign.click(wifi, R.id.title_other);
		Sign.giveBack(create, wifi);
		// With both Wifi and Lbs chosen the row stores signAuthWay 4, the names "Office,Cafe" and
		// the matching addresses, comma-joined in the same order.
		assertEquals("Wifi,Lbs", ((TextView) create.findViewById(R.id.domain_auth_mode_content)).getText().toString());

		Sign.click(create, R.id.domain_authority);
		SelectRangeActivity authority = Sign.next(create, SelectRangeActivity.class);
		// Row 1 here reads 加入需审核 and is stored as auth 1.
		Sign.tapRow((ListView) authority.findViewById(R.id.week_list), 1);
		Sign.click(authority, R.id.title_other);
		Sign.giveBack(create, authority);
		assertEquals("加入需审核", ((TextView) create.findViewById(R.id.domain_authority_content)).getText().toString());

		Sign.click(create, R.id.red_setting);
		EditRedSignDomainActivity red = Sign.next(create, EditRedSignDomainActivity.class);
		((Switch) red.findViewById(R.id.red_switch)).performClick();
		((EditText) red.findViewById(R.id.red_amount)).setText("2");
		((EditText) red.findViewById(R.id.red_num)).setText("10");
		((EditText) red.findViewById(R.id.red_deposit)).setText("20");
		Sign.click(red, R.id.title_other);
		Sign.giveBack(create, red);
		// The summary echoes the raw input, but the stored row scales money by 100: amount 2
		// becomes 200 and deposit 20 becomes 2000, while the count 10 stays 10.
		assertEquals("2,10,20", ((TextView) create.findViewById(R.id.red_setting_content)).getText().toString());

		Sign.click(create, R.id.create_domain_btn);
		assertTrue(Wait.until(10000, () -> create.isFinishing()));

		// The table holds the planet that the create button just saved; get(0) reads that row.
		JSONObject row = rule.server.store.table("homelands").get(0);
		assertEquals("晨跑打卡团", row.getString("name"));
		assertEquals(12, row.getInt("planetType"));
		assertEquals(owner.getString("id"), row.getString("ownerUid"));
		assertEquals("每个工作日早上八点跑步", row.getString("descrp"));
		assertEquals("运动", row.getString("tagName"));
		assertEquals("7", row.getString("tagId"));
		assertEquals("1,2,3,4,5", row.getString("signIntervalDay"));
		Calendar start = Sign.calendar(row.getLong("signIntervalStartTime"));
		Calendar end = Sign.calendar(row.getLong("signIntervalEndTime"));
		assertEquals(8 * 60, start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE));
		assertEquals(9 * 60 + 30, end.get(Calendar.HOUR_OF_DAY) * 60 + end.get(Calendar.MINUTE));
		assertEquals(4, row.getInt("signAuthWay"));
		assertEquals("Office,Cafe", row.getString("signAuthName"));
		assertEquals("a4:50:46:00:00:01,a4:50:46:00:00:02", row.getString("signAuthValue"));
		assertEquals(31.2304, row.getDouble("latitude"), 1e-6);
		assertEquals(121.4737, row.getDouble("longitude"), 1e-6);
		assertEquals(200, row.getInt("signAuthRange"));
		assertEquals(1, row.getInt("auth"));
		assertEquals(1, row.getInt("signType"));
		assertEquals(200, row.getInt("redPacketAmount"));
		assertEquals(10, row.getInt("redPacketCount"));
		assertEquals(2000, row.getInt("foregift"));

		// the home screen, which opens the new planet (action 100), once
		ExpandMainActivity main = Sign.next(create, ExpandMainActivity.class);
		// The home screen starts the planet on its own, so the test polls until an intent is
		// queued.
		assertTrue(Wait.until(10000, () -> shadowOf(main).peekNextStartedActivity() != null));
		ClockActivity clock = Sign.next(main, ClockActivity.class);
		// After Sign.next has taken ClockActivity off the queue, nothing else may be queued: the
		// planet is opened only once.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("晨跑打卡团", ((TextView) clock.findViewById(R.id.title_title)).getText().toString());
	}

	@Test
	public void createRefusesMissingVerification() throws Exception {
		Session.signIn(rule.server, new JSONObject().put("nick", "星主"));
		CreateSignDomainActivity create = openCreate();
		type(create, R.id.domain_title_layout, "读书打卡");
		type(create, R.id.domain_introduce, "每天读书");
		Sign.click(create, R.id.domain_interval);
		SelectRangeActivity days = Sign.next(create, SelectRangeActivity.class);
		Sign.click(days, R.id.title_other);
		// Confirming with no day chosen toasts 选项不能为空 and leaves the screen open; row 6 is tapped
		// before the second confirm.
		assertEquals("选项不能为空", ShadowToast.getTextOfLatestToast());
		Sign.tapRow((ListView) days.findViewById(R.id.week_list), 6);
		Sign.click(days, R.id.title_other);
		Sign.giveBack(create, days);
		Sign.click(create, R.id.domain_time);
		CalendarSelectActivity time = Sign.next(create, CalendarSelectActivity.class);
		Sign.pickTime(time, R.id.start_time, Sign.calendar(Sign.at(21, 0)));
		Sign.pickTime(time, R.id.end_time, Sign.calendar(Sign.at(20, 0)));
		Sign.click(time, R.id.title_other);
		// A 21:00 start after a 20:00 end is refused with a toast; the end is then moved to 22:00
		// and accepted.
		assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
		Sign.pickTime(time, R.id.end_time, Sign.calendar(Sign.at(22, 0)));
		Sign.click(time, R.id.title_other);
		Sign.giveBack(create, time);

		Sign.click(create, R.id.create_domain_btn);
		// No authentication mode was chosen, so the create button only toasts 请选择认证方式.
		assertEquals("请选择认证方式", ShadowToast.getTextOfLatestToast());
		// The refused create leaves the homelands table empty, so no request that stores a planet
		// was made.
		assertEquals(0, rule.server.store.table("homelands").size());
	}
}
