/*
 * Lets a user compose a debate post: a required title, two optional side labels, an optional cover
 * picture and an optional voice recording. The cover comes from the camera or the gallery, always
 * passing through the crop screen first. Publishing checks the title, uploads the picture, then
 * the audio, and sends the post request only once both picSuccess and audSuccess are true. The
 * upload callbacks chain into each other through those flags and the shared failNum counter, so
 * publishBicker can be reached several times but returns early until both uploads are done. Camera
 * capture depends on photoUri, filename and timestamp surviving activity recreation through the
 * saved-state bundle.
 */
package com.solralix.seoul;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.commontools.dLog;
import com.solralix.local.Constants;
import com.solralix.media.MediaUtils.MediaInfo;
import com.solralix.media.MediaUtils.MediaManager;
import com.solralix.media.MediaUtils.MediaPlayListener;
import com.solralix.media.MediaUtils.MediaType;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.CameraUtil;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Tool;
import com.solralix.utils.Utils;
import com.solralix.view.AudioPlayCircleView;
import com.solralix.view.RecordImageView;
import com.solralix.view.RecordImageView.RecordListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class PublishBickerActivity extends StatisticsBaseActivity {

	/**
	 * Intent extra key for a starting cover image path; the picture is shown only if the file
	 * exists.
	 */
	public static final String PUBLSIH_IMAGE_PATH = "publish_image_path";
	private AQuery mAQuery;

	/**
	 * Taken from the intent with a default of 0 and sent unchanged as the homelandId parameter.
	 */
	private int mHomeLandId;
	private ImageView mTitleImage;
	private EditText mEditText;
	private EditText mFirstIdeaEditText;
	private EditText mSecondIdeaEditText;
	private String mDomainName;
	/**
	 * Local path of the cover picture. Null or empty means the post has no picture; the crop
	 * result replaces it.
	 */
	private String uploadImageFilePath;

	/**
	 * Camera capture state: timestamp names the photo file and fills the media-store row once the
	 * camera returns.
	 */
	private File mydir;
	private String filename;
	private long timestamp;
	private String postfix = ".jpg";
	private Uri photoUri;
	private RecordImageView addRecord;
	private AlertDialog mRecordDialog;
	private AudioPlayCircleView dCircleView;
	private ImageView dstartIcon;
	private ProgressDialog mLoadDialog;
	
	/**
	 * Media ids read from SolralixSeoulApplication.uploadMid after each upload completes; while
	 * null, the matching request parameter is left out.
	 */
	private String uploadPid;
	private String uploadAid;
	/**
	 * Both flags must be true before publishBicker sends anything; each upload path sets its own
	 * flag.
	 */
	private boolean picSuccess=false;
	private boolean audSuccess=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before the layout is set so a camera result delivered to a recreated activity
		// still finds its file path and timestamp.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photo_uri");
			filename = savedInstanceState.getString("photo_filename");
			timestamp = savedInstanceState.getLong("photo_timestamp");
		}
		setContentView(R.layout.activity_publish_bicker);
		mHomeLandId=getIntent().getIntExtra("homeland_id", 0);
		mDomainName=getIntent().getStringExtra("domain_name");
		uploadImageFilePath = getIntent().getStringExtra(
				PUBLSIH_IMAGE_PATH);
		mAQuery = new AQuery(this);
		mLoadDialog = new ProgressDialog(this);
		mLoadDialog.setMessage("上传中，请稍后...");
		initViews();
	}

	private void initViews() {
		mAQuery.id(R.id.title_title).text(mDomainName);
		addRecord = (RecordImageView) mAQuery.id(R.id.rtv_add_record).getView();
		// When recording stops, a dialog offers three actions. The first toggles playback, the
		// second logs in and uploads only the audio, and the third stops any playback. Uploading
		// from here sets uploadAid and audSuccess, but publishBicker then returns early because
		// picSuccess is still false until the publish button is used.
		addRecord.setRecordListener(new RecordListener() {
			
			@Override
			public void recordEnd(String filePath) {
				mRecordDialog = DialogUtils.buildAppointDialog(
						PublishBickerActivity.this, "保存",
						addRecord.getRecordTime() + "", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								playRivRecord(addRecord);
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								LoginHelper.login(PublishBickerActivity.this, new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										uploadAudio(addRecord.getRecordFilePath());
									}
								});
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (MediaManager.getInstance().isPlaying()) {
									MediaManager.getInstance().stopMediaPlayer();
								}
							}
						});
			}
		});
		mTitleImage = mAQuery.id(R.id.publish_bicker_image).getImageView();
		// Cover width is the screen width minus a 20dp margin, with height at 3:5; e.g. 1080px
		// with a 60px margin gives 1020 by 612.
		int imageWidth = SolralixSeoulApplication.screenWidth
				- Tool.dp2px(SolralixSeoulApplication.app, 20);
		int imageHeight = imageWidth * 3 / 5;
		mTitleImage.getLayoutParams().width = imageWidth;
		mTitleImage.getLayoutParams().height = imageHeight;

		if (!TextUtils.isEmpty(uploadImageFilePath)) {
			File file = new File(uploadImageFilePath);
			if (file.exists()) {
				Picasso.with(SolralixSeoulApplication.app)
						.load(new File(uploadImageFilePath))
						.placeholder(R.drawable.bicker_default)
						.into(mTitleImage);
			}
		}

		mEditText = mAQuery.id(R.id.publish_bicker_edit).getEditText();
		mFirstIdeaEditText = mAQuery.id(R.id.publish_first_idea).getEditText();
		mSecondIdeaEditText = mAQuery.id(R.id.publish_second_idea).getEditText();
		
		setEvent();
	}

	/**
	 * 播放录音
	 */
	private void playRivRecord(RecordImageView rtv) {
		// Playback is a toggle. Starting it looks up the icon and progress circle in the record
		// dialog's own view, so it works only after recordEnd has built mRecordDialog.
		if (MediaManager.getInstance().isPlaying()) {// 正在播放
			MediaManager.getInstance().stopMediaPlayer();
			dCircleView.stopPlay();
			dstartIcon.setImageResource(R.drawable.record_icon_play);
		} else {
			MediaInfo mediaInfo = new MediaInfo();
			mediaInfo.setUrl(rtv.getRecordFilePath());
			dLog.i("BickerDetailActivity", "播放录音:" + mediaInfo.getUrl());
			mediaInfo.setMediaType(MediaType.MEDIA_TYPE_VOICE);
			mediaInfo.setLoopValue(0);// 不循环

			View dialogView = mRecordDialog.getWindow().getDecorView();
			dstartIcon = (ImageView) dialogView.findViewById(R.id.iv_start);
			dCircleView = (AudioPlayCircleView) dialogView
					.findViewById(R.id.circle_play_bar);
			// The listener switches the icon to stop when playback starts, and resets both the
			// circle and the icon when playback ends.
			MediaManager.getInstance().addPlayListener(
					new MediaPlayListener() {

						@Override
						public void playStart(MediaInfo mediaInfo) {
							super.playStart(mediaInfo);

							dCircleView.startPlay();
							dstartIcon.setImageResource(R.drawable.record_icon_stop);
						}

						@Override
						public void playFail(MediaInfo mediaInfo,
								String errorMsg) {
							super.playFail(mediaInfo, errorMsg);

						}

						@Override
						public void playEnd(MediaInfo mediaInfo) {
							super.playEnd(mediaInfo);

							MediaManager.getInstance().stopMediaPlayer();
							dCircleView.stopPlay();
							dstartIcon.setImageResource(R.drawable.record_icon_play);
						}

					});
			MediaManager.getInstance().play(this, mediaInfo);

		}
	}
	
	private void setEvent() {

		mAQuery.id(R.id.title_other).text(R.string.push)
				.clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						upload2Publish();
					}
				});

		mTitleImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Registering, opening and then unregistering means a plain tap shows the
				// camera/gallery menu while a long press does not.
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);

			}
		});

	}

	/**
	 * failNum is reset so the two-failure threshold for closing the progress dialog counts only
	 * this attempt.
	 */
	void upload2Publish() {
		if (judgePublish()) {
			if (mLoadDialog != null) {
				mLoadDialog.show();
			}
			failNum = 0;
			uploadPic();
		}
	}

	private boolean judgePublish() {

		// Only the title is required; empty side labels get default names later in publishBicker.
		if (TextUtils.isEmpty(mEditText.getText().toString())) {
			Toast.makeText(this, R.string.please_enter_bicker, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 are the ones matched in onContextItemSelected.
		menu.add(0, 1, 0, "拍照");
		menu.add(0, 2, 0, "从相册中进行选择");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The media directory is created here, but the photo itself is written to the public
			// DCIM directory under a time-based name with the .jpg suffix.
			mydir = new File(Utils.getMediaPath(SolralixSeoulApplication.app));
			if (!mydir.exists()) {
				mydir.mkdir();
			}
			timestamp = System.currentTimeMillis();
			filename = Utils.makeFilenameByTime(timestamp);
			File img = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).getAbsolutePath()
					+ File.separator + filename + postfix);
			photoUri = Uri.fromFile(img);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			// If no activity can take the capture intent, the exception is swallowed and nothing
			// happens.
			try {
				startActivityForResult(intent, 100);
			} catch (Exception e) {
			}
			break;

		case 2:
			Intent chooseImageIntent = new Intent(Intent.ACTION_GET_CONTENT,
					null);
			chooseImageIntent.setType("image/*");
			chooseImageIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(chooseImageIntent, 200);
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 100 is the camera, 200 the gallery and 400 the crop screen. Camera and
		// gallery results are both sent to cropping, and only the crop result changes the cover.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				String path = photoUri.getPath();

				ContentResolver resolver = this.getContentResolver();
				ContentValues cv = new ContentValues();
				cv.put(Images.Media.TITLE, filename);
				cv.put(Images.Media.DISPLAY_NAME, filename + postfix);
				cv.put(Images.Media.DATA, path);
				// DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds; integer division
				// truncates, e.g. 5123 ms becomes 5.
				long dateSeconds = timestamp / 1000;
				cv.put(Images.Media.DATE_ADDED, dateSeconds);
				cv.put(Images.Media.DATE_TAKEN, timestamp);
				// Adds the captured file to the media store so it appears in gallery apps.
				resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, cv);

				if (!TextUtils.isEmpty(path)) {
					clipPictrue(path);
				}

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(
						SolralixSeoulApplication.app,
						SolralixSeoulApplication.app
								.getString(R.string.cancel_up_icon),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						SolralixSeoulApplication.app,
						SolralixSeoulApplication.app
								.getString(R.string.cancel_up_icon),
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// Turns the content Uri returned by the picker into a file path for the crop
				// screen.
				String path = CameraUtil.getPath(this, uri);
				clipPictrue(path);

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(
						SolralixSeoulApplication.app,
						SolralixSeoulApplication.app
								.getString(R.string.cancel_up_icon),
						Toast.LENGTH_SHORT).show();
			} else if (resultCode == 1) {
				Toast.makeText(
						SolralixSeoulApplication.app,
						SolralixSeoulApplication.app
								.getString(R.string.cancel_up_icon),
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 400) {
			if (resultCode == RESULT_OK) {
				// The crop screen returns the cropped file's path in the "path" extra.
				String path = data.getStringExtra("path");
				setImagePath(path);
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(
						SolralixSeoulApplication.app,
						SolralixSeoulApplication.app
								.getString(R.string.cancel_up_icon),
						Toast.LENGTH_SHORT).show();
			} else if (resultCode == 1) {
				Toast.makeText(
						SolralixSeoulApplication.app,
						SolralixSeoulApplication.app
								.getString(R.string.cancel_up_icon),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void setImagePath(String path) {
		// The path is stored even when the file is missing, so the upload is still attempted with
		// it; only the preview is skipped.
		uploadImageFilePath = path;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				Picasso.with(SolralixSeoulApplication.app).load(file)
						.placeholder(R.drawable.bicker_default)
						.into(mTitleImage);
			}

		}
	}

	private void clipPictrue(String path) {
		Intent intent = new Intent(PublishBickerActivity.this,
				ClipPictureActivity.class);
		intent.putExtra("pic_uri", path);
		intent.putExtra("show_toolsbar", false);
		intent.putExtra("clip_size", 32);
		startActivityForResult(intent, 400);
	}
	
	/**
	 * Counts failed uploads in the current publish attempt. The progress dialog is dismissed only
	 * at the second failure, so a single failure leaves it showing.
	 */
	private int failNum=0;

	private void uploadPic() {
		if (addRecord.getRecordTime()<=0||TextUtils.isEmpty(addRecord.getRecordFilePath())) {
			mLoadDialog.show();
		}
		// With no picture, a recording of at most 1 and no recording file, both flags are set and
		// a text-only post is sent at once.
		if (TextUtils.isEmpty(uploadImageFilePath)&&addRecord.getRecordTime()<=1&&TextUtils.isEmpty(addRecord.getRecordFilePath())) {
			picSuccess=true;
			audSuccess=true;
			publishBicker();
			return ;
		}
		if (!TextUtils.isEmpty(uploadImageFilePath)) {
			picSuccess=false;
			String ext = Tool.getPicExt(uploadImageFilePath);
			// Uploads the picture using the extension found from its path; the callbacks below
			// continue the chain.
			SolralixSeoulApplication.uplodPicWithMid(
					new File(uploadImageFilePath), ext,
					new UploadListener() {

						@Override
						public void onUploading(UploadTask uploadTask) {
						}

						@Override
						public void onUploadFailed(UploadTask uploadTask,
								FailReason failReason) {
							Toast.makeText(SolralixSeoulApplication.app, "图片上传失败",
									Toast.LENGTH_SHORT).show();
							failNum++;
							if (failNum>=2&&mLoadDialog!=null&&mLoadDialog.isShowing()) {
								mLoadDialog.dismiss();
							}
						}

						@Override
						public void onUploadComplete(UploadTask uploadTask) {
							// uploadMid is a shared static slot, so it is read and then cleared to
							// keep a later upload from picking up this id.
							uploadPid = SolralixSeoulApplication.uploadMid;
							SolralixSeoulApplication.uploadMid = null;
							picSuccess=true;
							// A missing file or a recording time under 2 counts as having no
							// audio. For integer times this matches uploadAudio's greater-than-1
							// check.
							if (TextUtils.isEmpty(addRecord.getRecordFilePath())||addRecord.getRecordTime()<2) {
								audSuccess=true;
							}
							// audSuccess may already be true from an earlier upload started in the
							// record dialog, and then the audio is not uploaded again.
							if (!audSuccess) {
								uploadAudio(addRecord.getRecordFilePath());
								return;
							}
							publishBicker();
						}

						@Override
						public void onUploadCancelled(UploadTask uploadTask) {
							if (mLoadDialog!=null&&mLoadDialog.isShowing()) {
								mLoadDialog.dismiss();
							}
						}
					});
		}else {
			// No picture: the picture stage counts as done and the flow moves straight to the
			// audio stage.
			picSuccess=true;
			if (!audSuccess) {
				uploadAudio(addRecord.getRecordFilePath());
				return;
			}
			publishBicker();
		}
	}
	
	private void uploadAudio(final String filePath) {
		if (MediaManager.getInstance().isPlaying()) {
			MediaManager.getInstance().stopMediaPlayer();
		}
		// Same threshold as above: a recording time of 1 skips the upload and goes straight to
		// publishing.
		if (!TextUtils.isEmpty(filePath)&&addRecord.getRecordTime()>1) {
			audSuccess=false;
			MediaInfo mediaInfo=new MediaInfo();
			mediaInfo.setUrl(filePath);
			MediaInfo.fillMediaInfo(mediaInfo,
					filePath);
			// Uploads the recording as wav; completion stores the id in uploadAid and publishes.
			SolralixSeoulApplication.uploadAudioWithMid(mediaInfo, "wav", "21454545153", new UploadListener() {
				
				@Override
				public void onUploading(UploadTask uploadTask) {
					
				}
				
				@Override
				public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
					Toast.makeText(SolralixSeoulApplication.app, "语音上传失败",
							Toast.LENGTH_SHORT).show();
					failNum++;
					if (failNum>=2&&mLoadDialog!=null&&mLoadDialog.isShowing()) {
						mLoadDialog.dismiss();
					}
				}
				
				@Override
				public void onUploadComplete(UploadTask uploadTask) {
					// Read-then-clear of the shared id slot, as in the picture upload.
					uploadAid= SolralixSeoulApplication.uploadMid;
					SolralixSeoulApplication.uploadMid=null;
					audSuccess=true;
					publishBicker();
				}
				
				@Override
				public void onUploadCancelled(UploadTask uploadTask) {
					
				}
			});
		}else {
			audSuccess=true;
			publishBicker();
		}
		
	}

	private void publishBicker() {
		// Without a network connection this returns with only a toast and leaves the progress
		// dialog as it was.
		if (!NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
			Toast.makeText(SolralixSeoulApplication.app,
					SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			return ;
		}
		// Called from several callbacks; it proceeds only after both the picture and the audio
		// stages have finished.
		if (!picSuccess||!audSuccess) {
			return ;
		}
		final long startTime = System.currentTimeMillis();
		final String title = mEditText.getText().toString();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("homelandId", mHomeLandId + "");
		params.put("title", title);
		if (uploadPid!=null) {
			params.put("pid", uploadPid);
		}
		if (uploadAid!=null) {
			params.put("audioTitle", uploadAid);
		}
		// Sends whatever duration the recorder reports, even when no audio id was uploaded.
		if (addRecord!=null) {
			params.put("titleDuration", String.valueOf(addRecord.getRecordTime()));
		}
		// Reported size is the full screen width at 3:5, not the on-screen cover size; e.g. 1080
		// gives a height of 648.
		params.put("width", SolralixSeoulApplication.screenWidth+"");
		params.put("height", SolralixSeoulApplication.screenWidth*3/5+"");
		//正方
        String pText =	mFirstIdeaEditText.getText().toString();
		// Empty side labels are replaced with default side names so both parameters are always
		// sent.
		if ("".equals(pText)) {
			pText="正方";
		}
		params.put("positiveSide", pText);
		//反方
		String nText =	mSecondIdeaEditText.getText().toString();
		if ("".equals(nText)) {
			nText="反方";
		}
		params.put("negativeSide", nText);

		// Reads the uid and token from the application's userInfo, so a logged-in user is expected
		// here.
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());

		// All parameters are built into the request URL for the publish endpoint.
		final String url = HttpUtil.buildURL(params, Constants.PUBLISH_BICKER);

		mAQuery.ajax(url, BaseJsonRequest.class,
				new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
					
						dLog.i("url", url);
						super.callback(url, object, status);
						// Records request timing from startTime and an analytics event before the
						// result is handled.
						Utils.googleMathEvent(startTime,
								Constants.PUBLISH_BICKER);
						String planetName = Utils.getPlanetName(4);
						String mString = Utils.groupString("抬杠话题", planetName, title);
						Utils.googleSendCardEvent(mString);
						if (mLoadDialog!=null) {
							mLoadDialog.dismiss();
						}
						// A null object means the request or parse failed, so the HTTP status code
						// is shown. A body status of 200 means success: the keyboard is hidden, a
						// local broadcast announces the post and the screen closes. Any other
						// status shows the server message.
						if (object == null) {
							Toast.makeText(SolralixSeoulApplication.app, "发帖失败"+status.getCode(),
									Toast.LENGTH_SHORT).show();
						} else if (object.getStatus() == 200) {
							Toast.makeText(SolralixSeoulApplication.app, "发帖成功", Toast.LENGTH_SHORT).show();
							Tool.hideSoftKeyboard(PublishBickerActivity.this,
									mEditText);
							Intent intent = new Intent(
									Constants.ACTION_DUB_PUBLISH_SUCCESS);
							LocalBroadcastManager.getInstance(
									PublishBickerActivity.this)
									.sendBroadcast(intent);
							PublishBickerActivity.this.finish();
						} else {
							Toast.makeText(SolralixSeoulApplication.app, "发帖失败"+object.getStatus()+" "+object.getMessage(),
									Toast.LENGTH_SHORT).show();
						}

					}

				}, new BaseJsonRequest() {
					@Override
					public void parse(JSONObject json) {
						parseBaseConstructure(json);
					}
				});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera capture state that onCreate restores.
		outState.putParcelable("photo_uri", photoUri);
		outState.putString("photo_filename", filename);
		outState.putLong("photo_timestamp", timestamp);
	}

	@Override
	protected void onDestroy() {
		// Stops any playback from the record dialog so audio does not go on after the screen is
		// destroyed.
		if (MediaManager.getInstance().isPlaying()) {
			MediaManager.getInstance().stopMediaPlayer();
		}
		super.onDestroy();
	}
}
