/*
 * Tests what the homes' QR scan button opens for each kind of scanned text. scan starts
 * CaptureActivity from the home's menu, presets its text with setScanResultForTest, builds the
 * scanner and passes its result back to the home. A planet URL whose type is listed in the
 * server's planets config opens that planet's page, and another URL opens a WebFragment page. An
 * unlisted planet type, plain text or a cancelled scan start nothing.
 */
package com.solralix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dtr.zxing.activity.CaptureActivity;
import com.solralix.X1038.R;
import com.solralix.fragment.VoiceCardListFragment;
import com.solralix.fragment.WebFragment;
import com.solralix.local.Constants;
import com.solralix.seoul.KaiPaiMainActivity;
import com.solralix.seoul.ScheduleMainActivity;
import com.solralix.test.AppServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import appserver.Data;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@After
	public void reset() throws Exception {
		Start.reset();
	}

	@Test
	public void aScannedPlanetOpensThePlanetAndAScannedPageOpensThePage() throws Exception {
		// The planets config lists type 4, which the planet URL below uses; type 99, used later,
		// is left out.
		serverRule.server.config.put("planets", new JSONArray().put(new JSONObject().put("planetType", 4).put("name", "声音")));
		JSONObject owner = serverRule.server.store.addUser(new JSONObject().put("nick", "星主"));
		String id = new Data(serverRule.server).addHomeland(new JSONObject().put("name", "夜听").put("planetType", 4), owner)
				.getString("id");
		Activity home = Start.home("1038");

		// The path segment planet_4_homeland_<id> carries the planet type and the homeland id.
		scan(home, "http://h5.planet.example/planet_4_homeland_" + id + "/s.html");
		// Opening the planet happens asynchronously, unlike the web page below, so the test waits
		// for the start.
		Start.await("the planet", () -> shadowOf(home).peekNextStartedActivity() != null);
		Bundle planet = Start.pageBundle(shadowOf(home).getNextStartedActivity(), VoiceCardListFragment.class);
		// The homeland id, a string in the store, arrives as an int extra.
		assertEquals(Integer.parseInt(id), planet.getInt("key_homeland_id"));

		scan(home, "http://news.example/today.html");
		Bundle page = Start.pageBundle(shadowOf(home).getNextStartedActivity(), WebFragment.class);
		assertEquals("http://news.example/today.html", page.getString(WebFragment.GOTOURL));
		// The web page opens with the title 饭团.
		assertEquals("饭团", page.getString(WebFragment.TITLE));
	}

	@Test
	public void theOtherHomesScanTooAndWhatTheAppDoesNotKnowOpensNothing() throws Exception {
		Activity events = Robolectric.buildActivity(ScheduleMainActivity.class).setup().get();
		scan(events, "https://news.example/a.html");
		assertEquals("https://news.example/a.html",
				Start.pageBundle(shadowOf(events).getNextStartedActivity(), WebFragment.class).getString(WebFragment.GOTOURL));
		// Set before the KaiPai home is built, as the home test does.
		Constants.PID = "1001";
		Activity kaiPai = Robolectric.buildActivity(KaiPaiMainActivity.class).setup().get();
		scan(kaiPai, "http://news.example/b.html");
		Start.pageBundle(shadowOf(kaiPai).getNextStartedActivity(), WebFragment.class);

		// a planet type that init-app did not list, plain text, and a scan given up
		scan(kaiPai, "http://h5.planet.example/planet_99_homeland_5/s.html");
		scan(kaiPai, "会员卡 123");
		scan(kaiPai, null);
		// scan already took the scanner's own start, so a null here means none of the three
		// results started anything.
		assertNull(shadowOf(kaiPai).getNextStartedActivity());
	}

	/** Opens the scanner from the home's menu, has it read the text, and hands its result back. */
	private static void scan(Activity home, String text) {
		home.findViewById(R.id.scan_qr_code).performClick();
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
		// Also takes the scanner's Intent off the started list, so later getNextStartedActivity
		// calls see only what the result started.
		assertEquals(request.intent, shadowOf(home).getNextStartedActivity());
		// Set before the scanner is built so that it finishes with this text during setup; null
		// stands for a scan that was given up.
		CaptureActivity.setScanResultForTest(text);
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
		shadowOf(home).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}
}
