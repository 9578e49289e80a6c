/*
 * Robolectric tests for the planet-info screen, which is opened as a planet's own screen opens it,
 * with the planet's id and type as int extras. open starts the screen and returns it only once its
 * details have loaded. change clicks a row, checks which screen that row starts for a result, runs
 * it with the given step, waits for it to finish and hands its result back, so each edit passes
 * through the same request path the app uses. After each change the tests check the screen's label
 * and the planet row held in the rule's server.
 */
package com.solralix.planets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.solralix.fragment.SelectPlanetFragment;
import com.solralix.seoul.EdittextDoaminActivity;
import com.solralix.seoul.PlanetInfoEditActivity;
import com.solralix.seoul.R;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.test.Session;
import com.solralix.test.Wait;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/** Editing a planet (PlanetInfoEditActivity) as a planet's screen opens it: by id and planet type. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {

	/**
	 * Gives each test the server whose tables the planets and icons are seeded into.
	 */
	@Rule
	public AppServerRule serverRule = new AppServerRule();

	private PlanetInfoEditActivity open(JSONObject planet) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanetInfoEditActivity.class);
		// The screen reads the id and the type as int extras, so they are taken from the row with
		// getInt.
		intent.putExtra("domainId", planet.getInt("id"));
		intent.putExtra("planetType", planet.getInt("planetType"));
		PlanetInfoEditActivity edit = Planets.start(PlanetInfoEditActivity.class, intent);
		// The name label is filled only after the planet's details arrive, so callers get a screen
		// that is already loaded.
		Planets.until(() -> text(edit, R.id.planet_edit_name).length() > 0);
		return edit;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens what the row starts for a result, lets it run and hands its answer back. */
	private <T extends Activity> void change(PlanetInfoEditActivity edit, int row, Class<T> screen, Step<T> step) throws Exception {
		// For a visitor the rows start nothing, so this helper is only used once the owner is
		// signed in.
		edit.findViewById(row).performClick();
		ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		T activity = Planets.start(screen, started.intent);
		step.run(activity);
		// Some steps confirm asynchronously, such as the name editor's server check, so the result
		// is only collected once the screen has finished.
		Planets.until(activity::isFinishing);
		// The result goes to the edit screen's onActivityResult, matched through the intent the
		// screen itself started.
		shadowOf(edit).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
	}

	/**
	 * Lets a step throw checked exceptions, which the JSON and wait calls inside the lambdas need.
	 */
	interface Step<T> {
		void run(T activity) throws Exception;
	}

	@Test
	public void ownerChangesNameIntroductionAndLogo() throws Exception {
		AppServer server = serverRule.server;
		Planets.planetTypes(server);
		// Two icons are offered; tapping the cell at index 1 later must store 802.
		server.store.table("homelandicons").add(new JSONObject().put("mediaId", 801));
		server.store.table("homelandicons").add(new JSONObject().put("mediaId", 802));
		JSONObject owner = server.store.addUser(new JSONObject().put("nick", "星主"));
		JSONObject planet = Planets.planet(server, owner, "旧的名字", 3);

		// someone else sees the planet but cannot change it
		PlanetInfoEditActivity visitor = open(planet);
		assertEquals("旧的名字的简介", text(visitor, R.id.planet_edit_introduce));
		assertEquals("星主", text(visitor, R.id.planet_edit_master));
		// The name arrow is invisible to a non-owner, and tapping the row starts no editor.
		assertEquals(View.INVISIBLE, visitor.findViewById(R.id.planet_edit_name_arrow).getVisibility());
		visitor.findViewById(R.id.planet_edit_name_layout).performClick();
		assertNull(shadowOf(visitor).getNextStartedActivity());

		// The same planet opened again after the owner signs in shows the arrow and allows the
		// changes.
		Session.signIn(server, owner);
		PlanetInfoEditActivity edit = open(planet);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.planet_edit_name_arrow).getVisibility());

		change(edit, R.id.planet_edit_name_layout, EdittextDoaminActivity.class, title -> {
			EditText input = (EditText) title.findViewById(R.id.edit_domain_input);
			// The editor opens with the current name already filled in.
			assertEquals("旧的名字", input.getText().toString());
			input.setText("新的名字");
			title.findViewById(R.id.title_other).performClick();
		});
		Planets.until(() -> "新的名字".equals(text(edit, R.id.planet_edit_name)));
		// The planet row itself must now hold the new name, showing that the change reached the
		// server's store and not only the label.
		assertEquals("新的名字", planet.getString("name"));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		change(edit, R.id.planet_edit_introduce_layout, EdittextDoaminActivity.class, intro -> {
			((EditText) intro.findViewById(R.id.edit_domain_input)).setText("新的简介");
			intro.findViewById(R.id.title_other).performClick();
		});
		Planets.until(() -> "新的简介".equals(text(edit, R.id.planet_edit_introduce)));
		assertEquals("新的简介", planet.getString("descrp"));

		// The logo picker is the fragment hosted in StubActivity; picking a cell ends it with its
		// answer.
		change(edit, R.id.planet_edit_logo_layout, StubActivity.class, logos -> {
			assertEquals(SelectPlanetFragment.class, logos.getIntent().getSerializableExtra("fragment"));
			GridView grid = (GridView) logos.findViewById(R.id.gv);
			Planets.until(() -> grid.getChildCount() == 2);
			grid.getChildAt(1).performClick();
		});
		// Second cell, second seeded icon: 802.
		assertEquals(802, planet.getInt("icon"));
		// the planet's own screen sees the new values
		PlanetInfoEditActivity again = open(planet);
		assertEquals("新的名字", text(again, R.id.planet_edit_name));
	}

	@Test
	public void aLogoAnswerAfterTheListIsClosedIsDropped() throws Exception {
		AppServer server = serverRule.server;
		Planets.planetTypes(server);
		server.store.table("homelandicons").add(new JSONObject().put("mediaId", 801));
		JSONObject owner = server.store.addUser(new JSONObject().put("nick", "星主"));
		JSONObject planet = Planets.planet(server, owner, "星球", 3);
		Session.signIn(server, owner);
		PlanetInfoEditActivity edit = open(planet);
		edit.findViewById(R.id.planet_edit_logo_layout).performClick();
		ActivityController<StubActivity> logos = Robolectric.buildActivity(StubActivity.class,
				shadowOf(edit).getNextStartedActivityForResult().intent).setup();
		GridView grid = (GridView) logos.get().findViewById(R.id.gv);
		// Only one icon is seeded, so one cell, whose tap picks 801.
		Planets.until(() -> grid.getChildCount() == 1);
		grid.getChildAt(0).performClick();
		// The list goes through pause, stop and destroy right after the tap, so any reply that
		// arrives later reaches an activity that is already destroyed.
		logos.pause().stop().destroy();

		// Waits up to 30 seconds for the pending count of AQuery callbacks to reach zero, so the
		// check below runs after every request has completed.
		Wait.until(30000, () -> AjaxCallback.pendingCount() == 0);
		// The picked icon 801 is stored even though the list was destroyed.
		assertEquals(801, planet.getInt("icon"));
	}
}
