/*
 * Robolectric tests that drive planet creation against the in-process server held by the rule,
 * seeding its tables first and reading its rows afterwards. pickType walks the guide screen and
 * the type list and returns the create form in edit mode, or null when the chosen type routes
 * elsewhere. edit and answer are always used as a pair: edit clicks a field and starts the editor
 * that click asked for, the test types and confirms, and answer delivers the finished editor's
 * result back to the form. The first test checks the stored planet and what the home screen opens
 * next; the second checks the guide's conditions and the name rules.
 */
package com.solralix.planets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solralix.entity.DomainInfo;
import com.solralix.fragment.SelectPlanetFragment;
import com.solralix.seoul.ArticleListActivity;
import com.solralix.seoul.CreateDoaminActivity;
import com.solralix.seoul.CreateSignDomainActivity;
import com.solralix.seoul.EdittextDoaminActivity;
import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.R;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Session;
import com.solralix.test.Views;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import appserver.AppServer;
import appserver.Data;

/** Creating a planet: CreateDoaminActivity's guide and edit modes, SelectPlanetFragment, EdittextDoaminActivity. */
@RunWith(RobolectricTestRunner.class)
public class CreateTest {

	/**
	 * The server that each test seeds and later inspects is reached through this rule's field.
	 */
	@Rule
	public AppServerRule serverRule = new AppServerRule();

	/** Opens the editor the field starts, lets edit type into it and confirm, and hands its answer back. */
	private EdittextDoaminActivity edit(Activity create, int field) {
		// Clicking the field's row makes the create form start the editor for a result;
		// Robolectric records that start instead of running it.
		create.findViewById(field).performClick();
		// Taking the recorded start removes it from the shadow's list, so each call to edit
		// consumes exactly one click's start.
		ShadowActivity.IntentForResult started = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(EdittextDoaminActivity.class.getName(), started.intent.getComponent().getClassName());
		// The editor gets the exact intent the form built, so every extra the form passes, such as
		// the current value, reaches it unchanged.
		return Planets.start(EdittextDoaminActivity.class, started.intent);
	}

	/**
	 * Precondition: the editor has already finished. Its result code and result intent go to the
	 * form's onActivityResult, matched through the editor's own intent, which is the one the form
	 * started.
	 */
	private void answer(Activity create, Activity editor) {
		assertTrue(editor.isFinishing());
		shadowOf(create).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
	}

	/**
	 * Each call opens a fresh guide, so the checks on the guide and the type list run again for
	 * every type picked.
	 */
	private CreateDoaminActivity pickType(AppServer server, String type) throws Exception {
		CreateDoaminActivity guide = Planets.start(CreateDoaminActivity.class, new Intent());
		View next = guide.findViewById(R.id.create_domain_btn1);
		// The next button is only checked after date_limit has text, because the guide fills that
		// label once its conditions are loaded; before then the enabled state means nothing.
		Planets.until(() -> ((TextView) guide.findViewById(R.id.date_limit)).getText().length() > 0);
		assertTrue(next.isEnabled());
		next.performClick();
		// The type list is started as a plain start, not for a result, so it is read from the
		// ordinary list of started intents.
		Intent select = shadowOf(guide).getNextStartedActivity();
		assertEquals(SelectPlanetFragment.class, select.getSerializableExtra("fragment"));
		// The list is a fragment hosted in StubActivity, named by the class in the fragment extra
		// checked above.
		ActivityController<StubActivity> controller = Robolectric.buildActivity(StubActivity.class, select).setup();
		// made again, as a turn of the device does, it still lists the planet types
		controller.recreate();
		// After recreate the controller holds a new instance, so every view below is looked up on
		// it and not on the one that setup made.
		StubActivity types = controller.get();
		assertEquals("星球类型", ((TextView) types.findViewById(R.id.title_title)).getText().toString());
		GridView grid = (GridView) types.findViewById(R.id.gv);
		// The grid fills after a load, so the four rows are awaited before their labels are
		// compared in order.
		Planets.until(() -> grid.getChildCount() == 4);
		assertEquals(Arrays.asList("文字", "文章", "声音", "签到"), Views.texts(grid));
		Views.row(grid, type).performClick();
		Intent edit = shadowOf(types).getNextStartedActivity();
		// Choosing 签到 opens CreateSignDomainActivity rather than the general form, and the caller
		// gets null for it.
		if (!CreateDoaminActivity.class.getName().equals(edit.getComponent().getClassName())) {
			assertEquals(CreateSignDomainActivity.class.getName(), edit.getComponent().getClassName());
			return null;
		}
		return Planets.start(CreateDoaminActivity.class, edit);
	}

	@Test
	public void chooseTypeFillInCreateAndTheNewPlanetOpens() throws Exception {
		AppServer server = serverRule.server;
		Planets.planetTypes(server);
		JSONObject me = Session.signIn(server, new JSONObject().put("nick", "小明").put("mobile", "13800000000"));
		server.store.table("tags").add(new JSONObject().put("id", 5).put("name", "读书"));
		server.store.table("tags").add(new JSONObject().put("id", 6).put("name", "电影"));
		server.store.table("tags").add(new JSONObject().put("id", 7).put("name", "旅行"));

		// Exercises the 签到 branch first; it stores nothing, and the next call starts again from a
		// new guide.
		assertEquals(null, pickType(server, "签到"));
		CreateDoaminActivity create = pickType(server, "文章");
		// The create_domain_edittext view is visible only when the form opens in its edit mode,
		// after a type has been chosen.
		assertEquals(View.VISIBLE, create.findViewById(R.id.create_domain_edittext).getVisibility());
		assertEquals("文章", ((TextView) create.findViewById(R.id.planet_name)).getText().toString());

		EdittextDoaminActivity title = edit(create, R.id.domain_title_layout);
		((EditText) title.findViewById(R.id.edit_domain_input)).setText("散文小站");
		title.findViewById(R.id.title_other).performClick();
		// The title editor finishes only after its asynchronous name check answers, so the test
		// waits here; the introduction editor below has no such check and is answered straight
		// away.
		Planets.until(title::isFinishing);
		answer(create, title);
		EdittextDoaminActivity intro = edit(create, R.id.domain_introduce);
		((EditText) intro.findViewById(R.id.edit_domain_input)).setText("写散文的地方");
		intro.findViewById(R.id.title_other).performClick();
		answer(create, intro);
		EdittextDoaminActivity labels = edit(create, R.id.domain_lable_layout);
		GridView grid = (GridView) labels.findViewById(R.id.edit_domain_label_grid);
		// One grid cell per seeded tag, so three cells for the tags with ids 5, 6 and 7.
		Planets.until(() -> grid.getChildCount() == 3);
		Planets.tapItem(grid, "读书");
		Planets.tapItem(grid, "旅行");
		labels.findViewById(R.id.title_other).performClick();
		answer(create, labels);
		// The form shows the chosen tags in the order they were tapped, 读书 first and 旅行 second.
		assertEquals(Arrays.asList("读书", "旅行"), Arrays.asList(((TextView) create.findViewById(R.id.label1)).getText().toString(),
				((TextView) create.findViewById(R.id.label2)).getText().toString()));

		create.findViewById(R.id.create_domain_btn2).performClick();
		Planets.until(create::isFinishing);
		// The row is found by the name typed into the title editor, which proves the editor's
		// answer reached the request.
		JSONObject row = Data.find(server.store.table("homelands"), "name", "散文小站");
		assertEquals(me.getString("id"), row.getString("ownerUid"));
		// planetType 3 and icon 503 are the values tied to the 文章 type picked above.
		assertEquals(3, row.getInt("planetType"));
		assertEquals(503, row.getInt("icon"));
		assertEquals("写散文的地方", row.getString("descrp"));
		assertEquals("读书,旅行", row.getString("tagName"));
		// The ids follow the tap order of the tags: 读书 gives 5 and 旅行 gives 7, so "5,7"; 电影 (6)
		// was not tapped and is left out.
		assertEquals("5,7", row.getString("tagId"));
		// The creator also ends up following the new planet.
		assertTrue(new Data(server).follows(me.getString("id"), row.getString("id")));

		// back on the home screen, the new planet opens once, on the screen of its type
		Intent home = shadowOf(create).getNextStartedActivity();
		assertEquals(ExpandMainActivity.class.getName(), home.getComponent().getClassName());
		// Robolectric hands back plain starts newest first, so after the home intent only older
		// starts remain; the loop drains them and fails on any start that is not an editor.
		Intent earlier;
		while ((earlier = shadowOf(create).getNextStartedActivity()) != null) {
			assertEquals(EdittextDoaminActivity.class.getName(), earlier.getComponent().getClassName());
		}
		ExpandMainActivity main = Planets.start(ExpandMainActivity.class, home);
		// peek does not consume, so the awaited start is still there for the
		// getNextStartedActivity below.
		Planets.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("散文小站", ((DomainInfo) opened.getSerializableExtra("entity")).getName());
		// An empty list afterwards shows that the home screen opened the new planet only once.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void guideAndNameRules() throws Exception {
		AppServer server = serverRule.server;
		Planets.planetTypes(server);
		JSONObject me = Session.signIn(server, new JSONObject().put("nick", "小明"));
		// A planet owned by another user takes the name 已有星球, which the name editor must later
		// refuse.
		Planets.planet(server, Planets.user(server, "星主"), "已有星球", 1);

		// no phone bound: the guide marks it and does not go on
		CreateDoaminActivity guide = Planets.start(CreateDoaminActivity.class, new Intent());
		Planets.until(() -> ((TextView) guide.findViewById(R.id.date_limit)).getText().length() > 0);
		// With no phone on the signed-in user, next stays disabled even once the conditions have
		// loaded.
		assertFalse(guide.findViewById(R.id.create_domain_btn1).isEnabled());
		guide.findViewById(R.id.binding_phone_layout).performClick();
		// Tapping the phone row starts a binding screen; only the fact that something started is
		// checked.
		assertNotNull(shadowOf(guide).getNextStartedActivity());

		// a planet made within the day: the time condition fails too
		me.put("mobile", "13800000000");
		// The planet stored for this user counts as one made within the last day.
		Planets.planet(server, me, "我的星球", 1);
		CreateDoaminActivity again = Planets.start(CreateDoaminActivity.class, new Intent());
		Planets.until(() -> ((TextView) again.findViewById(R.id.date_limit)).getText().length() > 0);
		// The date_limit label carries the rule text that blocks a second planet within 24 hours.
		assertEquals("24小时内只能创建一个星球", ((TextView) again.findViewById(R.id.date_limit)).getText().toString());
		assertFalse(again.findViewById(R.id.create_domain_btn1).isEnabled());

		// The extras the type list would pass are built by hand, as strings, so that the edit mode
		// opens without going through the guide.
		Intent typeChosen = new Intent().putExtra("planet_icon", "501").putExtra("planet_name", "文字")
				.putExtra("planet_type", "1").putExtra("planet_id", "1");
		CreateDoaminActivity create = Planets.start(CreateDoaminActivity.class, typeChosen);
		// nothing filled in: refused on the device
		create.findViewById(R.id.create_domain_btn2).performClick();
		// With every field empty the send is refused right away with a toast, and no wait is
		// needed.
		assertEquals("创建失败，请稍后重试", ShadowToast.getTextOfLatestToast());

		// the name editor: too short, then a name some planet has, then a free one
		EdittextDoaminActivity title = edit(create, R.id.domain_title_layout);
		EditText input = (EditText) title.findViewById(R.id.edit_domain_input);
		// A single character is below the 3-10 range, so the editor refuses it locally and the
		// toast is already shown.
		input.setText("短");
		title.findViewById(R.id.title_other).performClick();
		assertEquals("亲,星球名要在3-10个字范围内哦", ShadowToast.getTextOfLatestToast());
		// 已有星球 has four characters and so passes the length rule; it is refused only after the
		// server's reply, hence the wait and the editor still open.
		input.setText("已有星球");
		title.findViewById(R.id.title_other).performClick();
		Planets.until(() -> "星球名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(title.isFinishing());
		input.setText("新的星球");
		title.findViewById(R.id.title_other).performClick();
		Planets.until(title::isFinishing);
		answer(create, title);
		// The free name comes back through answer into the form's domain_title.
		assertEquals("新的星球", ((TextView) create.findViewById(R.id.domain_title)).getText().toString());
		// still no introduction
		create.findViewById(R.id.create_domain_btn2).performClick();
		assertEquals("创建失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		// The two rows are 已有星球 and 我的星球, both seeded by the test; neither refused send added a
		// third.
		assertEquals(2, server.store.table("homelands").size());
	}
}
