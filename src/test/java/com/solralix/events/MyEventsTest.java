/*
 * Checks the schedule screen's attention tab and the sorting behind it. The first test sets up
 * three events through the server, then applies to one and follows another through the API as the
 * user. It expects three groups listing them, then applies to the recommended event from its row
 * and sees it join the applied group ahead of the later-starting one. The second test feeds
 * ScheduleListRequest.sortDomainInfoByTop random lists and checks every adjacent pair.
 */
package com.solralix.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.entity.ScheduleDomainInfo;
import com.solralix.request.impl.ScheduleListRequest;
import com.solralix.seoul.ScheduleMainActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyEventsTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@Test
	public void myEventsAreGroupedAndARecommendedOneCanBeAppliedTo() throws Exception {
		JSONObject owner = serverRule.server.store.addUser(new JSONObject().put("nick", "星主"));
		JSONObject me = serverRule.server.store.addUser(new JSONObject().put("nick", "小明")
				.put("card", new JSONObject().put("name", "王小明").put("mobile", "13900000001")));
		long now = System.currentTimeMillis();
		// Starts five days out while the picked event starts one day out, which is why picked
		// comes first in the applied group after the second application.
		JSONObject applied = Events.event(serverRule.server, owner, "读书会", "北京", now + 5 * Events.DAY, now + 6 * Events.DAY);
		JSONObject followed = Events.event(serverRule.server, owner, "设计周", "上海", now, now + Events.DAY);
		JSONObject picked = Events.event(serverRule.server, owner, "开发者大会", "北京", now + Events.DAY, now + 2 * Events.DAY);
		picked.put("recommend", 1);
		// Both calls go through the API as the user before sign-in, so the screen's first load
		// already sees an application and a follow.
		assertEquals(200, Events.call("/m11/schedule/v/apply-guest.json", me, "homelandId", applied.getString("id")).getInt("status"));
		assertEquals(200, Events.call("/m0/follow/v/followed.json", me, "homelandid", followed.getString("id")).getInt("status"));
		Session.signInAs(me);

		ScheduleMainActivity main = Robolectric.buildActivity(ScheduleMainActivity.class).setup().get();
		main.findViewById(R.id.main_bottom_attention).performClick();
		ExpandableListView list = main.findViewById(R.id.insterest_list);
		// All three groups appear only once every list has loaded, so the group count is the
		// single readiness signal.
		Events.await("the three groups", () -> list.getExpandableListAdapter().getGroupCount() == 3);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		assertEquals("我报名的会议", title(groups, list, 0));
		assertEquals("我关注的会议", title(groups, list, 1));
		assertEquals("小编推荐的会议", title(groups, list, 2));
		assertEquals("读书会", name(groups, list, 0, 0));
		assertEquals("设计周", name(groups, list, 1, 0));
		// A followed event with no application still offers "报名" in its status field.
		assertEquals("followed, never applied to", "报名", ((TextView) groups.getChildView(1, 0, false, null, list)
				.findViewById(R.id.schedule_stauts)).getText().toString());
		// Passing a null convertView makes the adapter build a fresh row bound to its current
		// data, which is why the row read after the application is built again instead of reusing
		// state.
		View recommended = groups.getChildView(2, 0, true, null, list);
		assertEquals("开发者大会", ((TextView) recommended.findViewById(R.id.plant_name)).getText().toString());
		TextView state = recommended.findViewById(R.id.schedule_stauts);
		assertEquals("报名", state.getText().toString());

		state.performClick();
		// Waits for both the toast and the applied group growing from one to two, since the list
		// reloads only after the server answers.
		Events.await("the application", () -> "已提交审核".equals(ShadowToast.getTextOfLatestToast())
				&& list.getExpandableListAdapter().getChildrenCount(0) == 2);
		// the events signed up for, by start time
		assertEquals("开发者大会", name(groups, list, 0, 0));
		assertEquals("读书会", name(groups, list, 0, 1));
		assertEquals("审核中", ((TextView) groups.getChildView(2, 0, true, null, list).findViewById(R.id.schedule_stauts)).getText().toString());
	}

	@Test
	public void followedEventsArePinnedFirstThenLatestChanged() {
		// Fixed seed 7, so any failing list reproduces. There are 500 trials of 20 to 79 events
		// each, about a quarter of them pinned, with modify times in 0..39 so ties are common.
		Random random = new Random(7);
		for (int trial = 0; trial < 500; trial++) {
			List<ScheduleDomainInfo> events = new ArrayList<ScheduleDomainInfo>();
			for (int i = 0, n = 20 + random.nextInt(60); i < n; i++) {
				ScheduleDomainInfo event = new ScheduleDomainInfo();
				event.setDomainTopStatus(random.nextInt(4) == 0 ? 1 : 0);
				event.setModifyTime(random.nextInt(40));
				events.add(event);
			}
			ScheduleListRequest.sortDomainInfoByTop(events);
			for (int i = 1; i < events.size(); i++) {
				ScheduleDomainInfo before = events.get(i - 1);
				ScheduleDomainInfo after = events.get(i);
				// Each adjacent pair must be pinned before unpinned, or equally pinned with
				// non-increasing modify time: (1,5),(1,5),(0,39) passes and (0,39),(1,0) fails.
				assertTrue(before.getDomainTopStatus() > after.getDomainTopStatus()
						|| before.getDomainTopStatus() == after.getDomainTopStatus() && before.getModifyTime() >= after.getModifyTime());
			}
		}
	}

	/**
	 * Builds a fresh group header view each call and reads its title text.
	 */
	private static String title(ExpandableListAdapter groups, ExpandableListView list, int group) {
		return ((TextView) groups.getGroupView(group, true, null, list).findViewById(R.id.group_pro)).getText().toString();
	}

	private static String name(ExpandableListAdapter groups, ExpandableListView list, int group, int child) {
		return ((TextView) groups.getChildView(group, child, false, null, list).findViewById(R.id.plant_name)).getText().toString();
	}
}
