/*
 * Opens the system content picker for a video as soon as the activity is created and, when a pick
 * comes back, checks the file and forwards it to PublishCommCardActivity. The homeland id and
 * planet type read in onCreate are carried unchanged into the publish intent. Every branch of
 * onActivityResult ends in finish(), so this screen never stays open. A missing file, a file
 * Utils.isVideoFormatFile rejects, or an empty file each show a toast before closing.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.solralix.media.MediaUtils.MediaInfo;
import com.solralix.utils.CameraUtil;
import com.solralix.utils.Utils;

import java.io.File;

/*
 * 选择一个本地视频文件并发布
 */

public class SelectMediaActivity extends StatisticsBaseActivity {
	private int homelandId;
	
	private int planetType;
	
	public static final int SELECT_UPLOAD_FILE = 100;
	
	public static final String HOME_LAND_ID = "homeland_id";
	
	public static final String PLANET_TYPE = "planet_type";
	
	private File videoFile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (intent != null) {
			// Both default to 0 when the launcher does not supply them; they are only read again
			// when building the publish intent.
			homelandId = intent.getIntExtra(HOME_LAND_ID, 0);
			planetType = intent.getIntExtra(PLANET_TYPE, 0);
		}
		
		Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
		videoIntent.setType("video/*");
		videoIntent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(videoIntent, SELECT_UPLOAD_FILE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the request code and the presence of data are checked, not resultCode; any other
		// outcome just finishes.
		if (requestCode == SELECT_UPLOAD_FILE && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				String path = CameraUtil.getPath(this, uri);
				// An empty path (the Uri could not be resolved to a file) also ends the activity.
				if (!TextUtils.isEmpty(path)) {
					this.videoFile = new File(path);
					if (!this.videoFile.exists()) {
						Toast.makeText(SolralixSeoulApplication.app, "您选择的文件不存在！", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						boolean isVideo = Utils.isVideoFormatFile(path);
						if (!isVideo) {
							Toast.makeText(SolralixSeoulApplication.app, "请选择视频文件！", Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
					
						if (videoFile.length() == 0) {
							Toast.makeText(SolralixSeoulApplication.app, "不能上传空文件!", Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						
						// The MediaInfo carries the path, the file's last-modified time as its
						// creation time, and whatever fillMediaInfo reads from the file, and it
						// travels to the publish screen as an intent extra.
						MediaInfo mediaInfo = new MediaInfo();
						mediaInfo.setUrl(path);
						mediaInfo.setFileCreateTime(videoFile.lastModified());
						MediaInfo.fillMediaInfo(mediaInfo, path);
						
						Intent cardIntent = new Intent(SelectMediaActivity.this, PublishCommCardActivity.class).putExtra("publish_card_type_key", planetType).
								putExtra("publish_card_homeland_key", homelandId).putExtra("publish_card_mediainfo_key", mediaInfo).
								putExtra("publish_type", 102);
						startActivity(cardIntent);
						
						finish();
					}
				} else {
					finish();
				}
				
			} else {
				finish();
				return;
			}	
		} else {
			finish();
			return;
		}
	}
}
