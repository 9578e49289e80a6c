/*
 * Drives the update prompt from a Version passed in the intent. onCreate fills the title and
 * description and wires the two buttons. update() either hands a non-package URL to another app or
 * downloads the package with AQuery and opens it. The mDownloading flag is shared by update(),
 * onKeyDown and the download callback, so a second tap cannot start another download and back is
 * swallowed until the callback clears it. Status 3, checked through isForceUpdate(), keeps the
 * prompt open on the paths that would otherwise finish it.
 */
package com.solralix.seoul;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.entity.Version;
import com.solralix.utils.Utils;

import java.io.File;

/**
 * The update prompt SolralixSeoulApplication opens when the version check ("version") offers a
 * new version: its name and what it brings, with "update" and "later". Status 3 is a required
 * update, so there is no "later" and back does not close the prompt. Updating downloads a
 * package URL (.apk) into the download folder and opens it for installing; any other URL is
 * opened in the browser.
 */
public class IGDialogDownloadNoBackground extends StatisticsBaseActivity {

	/**
	 * The caller puts the serialized Version under this key; onCreate finishes at once when it is
	 * missing.
	 */
	public static final String VERSION_KEY = "version";
	private static final int STATUS_FORCE_UPDATE = 3;

	private AQuery mAQuery;
	private Version mVersion;
	/**
	 * True from the start of a download until its callback runs; it stops a second download and
	 * blocks back in the meantime.
	 */
	private boolean mDownloading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ig_dialog_download_no_background);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A tap outside the window does not close it, so only the buttons and back, handled in
		// onKeyDown, can end the prompt.
		setFinishOnTouchOutside(false);
		mAQuery = new AQuery(this);

		mVersion = (Version) getIntent().getSerializableExtra(VERSION_KEY);
		if (mVersion == null) {
			finish();
			return;
		}
		// The version name is appended only when present: version "2.1" gives "发现新版本 2.1", and an
		// empty one gives just "发现新版本".
		mAQuery.id(R.id.update_title).text("发现新版本" + (TextUtils.isEmpty(mVersion.getVersion()) ? "" : " " + mVersion.getVersion()));
		mAQuery.id(R.id.update_descrp).text(mVersion.getDescrp());
		mAQuery.id(R.id.update_progress).visibility(View.GONE);

		// Hiding "later" under a required update leaves "update" as the only button.
		if (isForceUpdate()) {
			mAQuery.id(R.id.update_later).visibility(View.GONE);
		} else {
			mAQuery.id(R.id.update_later).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		mAQuery.id(R.id.update_now).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				update();
			}
		});
	}

	private boolean isForceUpdate() {
		return mVersion.getStatus() == STATUS_FORCE_UPDATE;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back, so back closes neither a required prompt nor one that is
		// downloading; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && (isForceUpdate() || mDownloading)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void update() {
		String url = mVersion.getUrl();
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(SolralixSeoulApplication.app, "下载地址无效", Toast.LENGTH_SHORT).show();
			return;
		}
		// The choice rests on the suffix of the URL's path, not its query, and ignores case:
		// ".../app.APK?x=1" is downloaded, while ".../page.html" goes to a viewer.
		if (!"apk".equalsIgnoreCase(Utils.getSuffix(Uri.parse(url).getPath()))) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(SolralixSeoulApplication.app, "没有可以打开此地址的应用", Toast.LENGTH_SHORT).show();
			}
			// A required update stays open even after handing the URL off, so the prompt cannot be
			// skipped.
			if (!isForceUpdate()) {
				finish();
			}
			return;
		}
		// Only packages reach this point; a repeat tap while downloading does nothing.
		if (mDownloading) {
			return;
		}
		mDownloading = true;
		mAQuery.id(R.id.update_now).clickable(false);
		mAQuery.id(R.id.update_later).visibility(View.GONE);
		mAQuery.id(R.id.update_progress).visibility(View.VISIBLE).text("正在下载...");
		// The file name comes from the version: "2.1" gives "update_2.1.apk" and no version gives
		// "update_app.apk", so the same version always lands on the same path.
		String name = "update_" + (TextUtils.isEmpty(mVersion.getVersion()) ? "app" : mVersion.getVersion()) + ".apk";
		File target = new File(Utils.getDownloadFilePath(SolralixSeoulApplication.app, name));
		mAQuery.download(url, target, new AjaxCallback<File>() {
			@Override
			public void callback(String url, File object, AjaxStatus status) {
				super.callback(url, object, status);
				// Reset before the result is checked, so both success and failure re-enable the
				// button and back.
				mDownloading = false;
				mAQuery.id(R.id.update_now).clickable(true);
				// Success needs a non-null file that exists on disk; anything else is shown as a
				// failure, with the button available for a retry.
				if (object != null && object.exists()) {
					mAQuery.id(R.id.update_progress).text("下载完成");
					Utils.openFile(IGDialogDownloadNoBackground.this, object);
					if (!isForceUpdate()) {
						finish();
					}
				} else {
					mAQuery.id(R.id.update_progress).text("下载失败，请重试");
					if (!isForceUpdate()) {
						// "later" returns after a failure only when the update is optional.
						mAQuery.id(R.id.update_later).visibility(View.VISIBLE);
					}
				}
			}
		});
	}
}
