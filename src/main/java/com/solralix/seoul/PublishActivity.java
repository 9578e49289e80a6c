package com.solralix.seoul;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.local.Constants;
import com.solralix.media.MediaUtils.MediaInfo;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Publishes a voice card ("publish_card_type_key" 4) or a video card (5) to domain
 * "publish_card_homeland_key". The recorded or picked file ("publish_card_mediainfo_key") is
 * uploaded as soon as the page opens, while the user writes the title; "发射" then publishes the
 * card with the uploaded file's mid (for a voice card also the voice change chosen when
 * recording, "publish_card_audio_changeplay_key"). On success the card lists are told to reload.
 */
public class PublishActivity extends StatisticsBaseActivity implements PublishInterface {

	public static final String PUBLISH_CARD_TYPE_KEY = "publish_card_type_key";
	public static final String PUBLISH_CARD_HOMELAND_KEY = "publish_card_homeland_key";
	public static final String PUBLISH_CARD_MEDIAINFO_KEY = "publish_card_mediainfo_key";
	public static final String PUBLISH_CARD_AUDIO_CHANGEPLAY_KEY = "publish_card_audio_changeplay_key";

	public static final int TYPE_AUDIO = 4;
	public static final int TYPE_VIDEO = 5;

	private AQuery mAQuery;
	private int mCardType;
	private int mHomelandId;
	private MediaInfo mMediaInfo;
	private String mChangeTypeId;

	private EditText mTitleEdit;
	private ProgressBar mProgressBar;
	private TextView mUploadStateText;
	private boolean mUploadComplete;
	private boolean mPublishing;
	private String mMid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		mAQuery = new AQuery(this);
		Intent intent = getIntent();
		mCardType = intent.getIntExtra(PUBLISH_CARD_TYPE_KEY, TYPE_AUDIO);
		mHomelandId = intent.getIntExtra(PUBLISH_CARD_HOMELAND_KEY, 0);
		mMediaInfo = (MediaInfo) intent.getSerializableExtra(PUBLISH_CARD_MEDIAINFO_KEY);
		mChangeTypeId = intent.getStringExtra(PUBLISH_CARD_AUDIO_CHANGEPLAY_KEY);

		mAQuery.id(R.id.title_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAQuery.id(R.id.title_title).text(mCardType == TYPE_VIDEO ? "发布视频" : "发布语音");
		mAQuery.id(R.id.title_other).text("发射").clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});

		mTitleEdit = mAQuery.id(R.id.publish_title).getEditText();
		mProgressBar = mAQuery.id(R.id.publish_upload_progress).getProgressBar();
		mUploadStateText = mAQuery.id(R.id.publish_upload_state).getTextView();
		mUploadStateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});

		if (mMediaInfo == null || TextUtils.isEmpty(mMediaInfo.getUrl())) {
			Toast.makeText(SolralixSeoulApplication.app, "没有可发布的文件", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (mCardType == TYPE_VIDEO) {
			Bitmap thumb = MediaInfo.getVideoThumbnail(mMediaInfo.getUrl());
			if (thumb != null) {
				mAQuery.id(R.id.publish_media_image).getImageView().setImageBitmap(thumb);
			}
		} else {
			mAQuery.id(R.id.publish_media_image).image(R.mipmap.voice_title_play2);
		}
		mAQuery.id(R.id.publish_media_size).text(Utils.getMediaSize(mMediaInfo.getSize()));
		upload();
	}

	/**
	 * Uploads the file; a failed upload can be started again by tapping the state line.
	 */
	@Override
	public void upload() {
		if (!NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			showUploadFailed();
			return;
		}
		mUploadComplete = false;
		mUploadStateText.setClickable(false);
		mUploadStateText.setText("正在上传...");
		mProgressBar.setProgress(0);
		UploadListener listener = new UploadListener() {
			@Override
			public void onUploading(UploadTask uploadTask) {
				mProgressBar.setMax((int) uploadTask.getTotal());
				mProgressBar.setProgress((int) uploadTask.getCurrent());
			}

			@Override
			public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
				showUploadFailed();
			}

			@Override
			public void onUploadComplete(UploadTask uploadTask) {
				mMid = SolralixSeoulApplication.uploadMid;
				mUploadComplete = true;
				mProgressBar.setProgress(mProgressBar.getMax());
				mUploadStateText.setText(R.string.upload_succeed);
			}

			@Override
			public void onUploadCancelled(UploadTask uploadTask) {
				showUploadFailed();
			}
		};
		if (mCardType == TYPE_VIDEO) {
			SolralixSeoulApplication.uploadVideoWithMid(mMediaInfo, listener);
		} else {
			SolralixSeoulApplication.uploadAudioWithMid(mMediaInfo, Utils.getSuffix(mMediaInfo.getUrl()), "", listener);
		}
	}

	private void showUploadFailed() {
		mUploadStateText.setText(R.string.upload_again);
		mUploadStateText.setClickable(true);
	}

	@Override
	public void publish() {
		String title = mTitleEdit.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(SolralixSeoulApplication.app, "请输入标题", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!mUploadComplete) {
			Toast.makeText(SolralixSeoulApplication.app, "文件还没有上传完成", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mPublishing) {
			return;
		}
		mPublishing = true;
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("homelandId", String.valueOf(mHomelandId));
		params.put("planetType", String.valueOf(mCardType));
		params.put("title", title);
		params.put("duration", String.valueOf(mMediaInfo.getDuration()));
		final String api;
		if (mCardType == TYPE_VIDEO) {
			api = Constants.VIDEO_PUBLIC_URL;
			params.put("videoId", mMid);
			params.put("width", String.valueOf(mMediaInfo.getWidth()));
			params.put("height", String.valueOf(mMediaInfo.getHeight()));
		} else {
			api = Constants.AUDIO_PUBLIC_URL;
			params.put("aid", mMid);
			if (!TextUtils.isEmpty(mChangeTypeId)) {
				params.put("distortionId", mChangeTypeId);
			}
		}
		String url = HttpUtil.buildURL(params, api);
		mAQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime, api);
				mPublishing = false;
				if (object != null && object.getStatus() == 200) {
					Toast.makeText(SolralixSeoulApplication.app, R.string.push_suessed, Toast.LENGTH_SHORT).show();
					LocalBroadcastManager.getInstance(SolralixSeoulApplication.app)
							.sendBroadcast(new Intent(Constants.ACTION_DUB_PUBLISH_SUCCESS));
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(SolralixSeoulApplication.app, object != null ? object.getMessage() : "发布失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, new BaseJsonRequest() {
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		});
	}
}
