/*
 * Covers the variant picker and the version check's update prompt. ConfigActivity's list stores a
 * chosen PID that the next Start.launch(null) uses. For the update tests, the server's "update"
 * answer sets status 2 (offered, can be put off), 3 (required) or 1 (nothing offered). A main
 * activity then runs the check, which starts IGDialogDownloadNoBackground from the application
 * context. prompt() finds that start and builds the dialog, and the tests drive its download
 * button to a finished or failed download.
 */
package com.solralix.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.entity.Version;
import com.solralix.local.Constants;
import com.solralix.seoul.ConfigActivity;
import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.IGDialogDownloadNoBackground;
import com.solralix.seoul.KaiPaiMainActivity;
import com.solralix.seoul.ScheduleMainActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.test.AppServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VariantsTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@After
	public void reset() throws Exception {
		Start.reset();
	}

	@Test
	public void theChosenVariantIsUsedByTheNextStart() throws Exception {
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		ListView apps = (ListView) config.findViewById(R.id.app_list);
		// The ListView has child views only after layout; an exact 480 by 8000 px pass lays out
		// enough rows for the loop to find 1019 by its text.
		apps.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		apps.layout(0, 0, 480, 8000);
		// The list is not scrolled, so a child's index equals its adapter position and can be
		// passed as both position and id.
		int row = -1;
		for (int i = 0; i < apps.getChildCount(); i++) {
			if ("1019".equals(((TextView) apps.getChildAt(i)).getText().toString())) {
				row = i;
			}
		}
		apps.performItemClick(apps.getChildAt(row), row, row);
		// The toast asks for a restart: the click only stores the choice, and it takes effect at
		// the next start.
		assertEquals("请重新启动app", ShadowToast.getTextOfLatestToast());

		// A null PID keeps the one the click stored; 1019's set has four tabs, the first named 活动.
		Intent home = Start.launch(null);
		assertEquals(ExpandMainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("活动", SolralixSeoulApplication.tabs.get(0).getName());
		assertEquals(4, SolralixSeoulApplication.tabs.size());
	}

	@Test
	public void anOfferedUpdateIsPromptedAndItsPackageDownloadedAndOpened() throws Exception {
		// A small package body whose exact bytes are compared with the downloaded file at the end.
		byte[] apk = {'P', 'K', 3, 4};
		// Stored under id 500, which the update answer's url names, so the download fetches these
		// bytes.
		serverRule.server.store.putFile("500", "seoul.apk", apk);
		serverRule.server.config.put("update", new JSONObject().put("status", 2).put("version", "2.0")
				.put("descrp", "修复了一些问题").put("url", "http://upload.media-host.example/file/500.apk"));
		// Creating ScheduleMainActivity runs the version check; the prompt is started from the
		// application, not from this activity.
		Robolectric.buildActivity(ScheduleMainActivity.class).setup();
		IGDialogDownloadNoBackground prompt = prompt();
		assertEquals("发现新版本 2.0", ((TextView) prompt.findViewById(R.id.update_title)).getText().toString());
		assertEquals("修复了一些问题", ((TextView) prompt.findViewById(R.id.update_descrp)).getText().toString());
		// With status 2 the "later" button is shown, so the update can be put off.
		assertEquals(View.VISIBLE, prompt.findViewById(R.id.update_later).getVisibility());

		prompt.findViewById(R.id.update_now).performClick();
		// The prompt finishes itself once the download is done; Start.await allows up to 15 s.
		Start.await("the download", prompt::isFinishing);
		Intent install = shadowOf(prompt).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install Intent's data is a file URI, and that file must hold exactly the stored
		// bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(Uri.parse(install.getDataString()).getPath()).toPath()));
	}

	@Test
	public void aRequiredUpdateCannotBePutOffAndNoUpdateShowsNothing() throws Exception {
		serverRule.server.config.put("update", new JSONObject().put("status", 3).put("version", "3.0")
				.put("url", "http://upload.media-host.example/file/501.apk"));
		// Set before building KaiPaiMainActivity; Start.reset puts back 1038 after the test.
		Constants.PID = "1001";
		Robolectric.buildActivity(KaiPaiMainActivity.class).setup();
		IGDialogDownloadNoBackground prompt = prompt();
		assertEquals(View.GONE, prompt.findViewById(R.id.update_later).getVisibility());
		// onKeyDown returns true for back, so the key is consumed and a required update cannot be
		// dismissed.
		assertTrue(prompt.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// the package is not on the server: the prompt stays and says so
		prompt.findViewById(R.id.update_now).performClick();
		TextView progress = (TextView) prompt.findViewById(R.id.update_progress);
		// No file 501 is stored, so the download fails and the progress text changes to the
		// failure message.
		Start.await("the failed download", () -> "下载失败，请重试".equals(progress.getText().toString()));
		assertFalse(prompt.isFinishing());

		serverRule.server.config.put("update", new JSONObject().put("status", 1).put("version", "1.0"));
		// Cleared so the await below can tell that this check's answer has arrived.
		SolralixSeoulApplication.version = null;
		Robolectric.buildActivity(KaiPaiMainActivity.class).setup();
		Start.await("the version check", () -> SolralixSeoulApplication.version != null);
		assertEquals(1, SolralixSeoulApplication.version.getStatus());
		// With status 1 nothing is started from the application, so no prompt opens.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The prompt the version check opened from the application, with the server's answer. */
	private static IGDialogDownloadNoBackground prompt() throws Exception {
		// The prompt is started from the application context, so its start is recorded on the
		// application's shadow.
		Application app = RuntimeEnvironment.getApplication();
		// peekNextStartedActivity only waits for a record to appear; the next line takes it.
		Start.await("the version check", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(IGDialogDownloadNoBackground.class.getName(), intent.getComponent().getClassName());
		// The prompt gets the server's answer as a Version in its "version" extra.
		assertTrue(intent.getSerializableExtra("version") instanceof Version);
		return Robolectric.buildActivity(IGDialogDownloadNoBackground.class, intent).setup().get();
	}
}
