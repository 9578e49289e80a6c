/*
 * Tests TestUploadFragment hosted in a StubActivity from Start.page, with its file transfers going
 * to the AppServerRule server. An upload picks a file through the upload button's context menu and
 * checks the stored bytes and name. A download fetches the file the screen names from the store,
 * and opening it starts a view Intent typed from the extension. The second test checks that an
 * unsupported type and a cancelled pick both end without storing anything.
 */
package com.solralix.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solralix.X1038.R;
import com.solralix.fragment.TestUploadFragment;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.test.AppServerRule;
import com.solralix.utils.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import appserver.Store;

@RunWith(RobolectricTestRunner.class)
public class DebugUploadTest {

	@Rule
	public AppServerRule serverRule = new AppServerRule();

	@After
	public void reset() throws Exception {
		Start.reset();
	}

	@Test
	public void uploadDownloadAndOpenAFile() throws Exception {
		StubActivity page = Start.page(TestUploadFragment.class, new Bundle());

		// upload: the context menu's only item picks a file
		Intent pick = pick(page);
		// Written into the app's external files directory, so a file Uri can be returned as the
		// picker's answer.
		File doc = new File(page.getExternalFilesDir(null), "报表.docx");
		byte[] written = "季度报表".getBytes(StandardCharsets.UTF_8);
		Files.write(doc.toPath(), written);
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
		// The upload is asynchronous, so the test waits for its completion toast.
		Start.await("the upload", () -> "上传完成".equals(ShadowToast.getTextOfLatestToast()));
		// The test expects the first upload to be stored under id 10001, the same id the second
		// test checks stays empty.
		Store.StoredFile stored = serverRule.server.store.file("10001");
		assertNotNull(stored);
		assertEquals("报表.docx", stored.name);
		assertArrayEquals(written, stored.bytes);

		// download: the file the screen names (mid 93) from the file host
		byte[] sheet = "sheet".getBytes(StandardCharsets.UTF_8);
		// The screen asks for mid 93, so the file is stored under that id with the name the
		// download is saved as.
		serverRule.server.store.putFile("93", "mid.xlsx", sheet);
		page.findViewById(R.id.download_file).performClick();
		Start.await("the download", () -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		File downloaded = new File(Utils.getDownloadFilePath(SolralixSeoulApplication.app, "mid.xlsx"));
		assertArrayEquals(sheet, Files.readAllBytes(downloaded.toPath()));

		// open: the downloaded file goes to a viewer of its type
		page.findViewById(R.id.open_file).performClick();
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(downloaded), view.getData());
		// The MIME type follows the .xlsx extension of the downloaded file.
		assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", view.getType());
	}

	@Test
	public void aPickedFileOfAnotherTypeIsRefusedAndABackedOutPickCancels() throws Exception {
		StubActivity page = Start.page(TestUploadFragment.class, new Bundle());
		File picture = new File(page.getExternalFilesDir(null), "a.png");
		Files.write(picture.toPath(), new byte[]{1});
		Uri uri = Uri.fromFile(picture);
		shadowOf(page).receiveResult(pick(page), Activity.RESULT_OK, new Intent().setData(uri));
		// A .png pick is refused, and the toast ends with the picked Uri.
		assertEquals("不支持此文件类型" + uri, ShadowToast.getTextOfLatestToast());

		// A backed-out pick returns RESULT_CANCELED with no data.
		shadowOf(page).receiveResult(pick(page), Activity.RESULT_CANCELED, null);
		assertEquals("取消上传", ShadowToast.getTextOfLatestToast());
		// Neither pick reached the server.
		assertEquals(null, serverRule.server.store.file("10001"));
	}

	/** Clicks upload and the context menu's only item; answers the file-picking Intent it starts. */
	private static Intent pick(StubActivity page) {
		page.findViewById(R.id.upload_file).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		// Taking the request for a result here means each call to pick sees only the Intent it
		// started.
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		return pick;
	}
}
