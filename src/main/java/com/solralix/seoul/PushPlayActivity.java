/*
 * Sends a recorded video as a question-and-answer post. onCreate reads the video path and homeland
 * id from the intent and starts the upload at once, then builds the screen. Upload callbacks drive
 * a progress bar and a status text that doubles as a retry button. On completion they keep the
 * media id from the application and mark the upload done. The send button checks the question, the
 * answer and the upload state, then pushPlay posts everything with the user's credentials. On
 * success it returns RESULT_OK, finishes and sends a local publish broadcast.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.media.MediaUtils.MediaInfo;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class PushPlayActivity extends StatisticsBaseActivity {

    public static final String MEDIAINFO_KEY = "mediainfo";
    /**
     * Intent extra holding the local path of the video to upload.
     */
    public static final String VIDEO_OUTPUT_KEY = "video_output";
    private EditText mQuestionEdit;
    private EditText mAnswerEdit;
    private ImageView mMediaImage;
    private TextView mTimeText;
    private AQuery mAQuery;

    /**
     * The video path, used both as the MediaInfo URL and as the source for fillMediaInfo.
     */
    private String mMediaObject;
    private MediaInfo mMediaInfo;
    private ProgressBar mProgressBar;
    private TextView mSucceedText;
    /**
     * Set only by onUploadComplete. Sending is blocked until it is true.
     */
    private boolean mUploadComplete = false;
    private TextView mSendText;
    /**
     * Copied from SolralixSeoulApplication.uploadMid when the upload completes and sent as
     * videoId.
     */
    private String mVideoMid;
    private String mHomeLandId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_play);
        mAQuery = new AQuery(this);
        mMediaObject = getIntent().getStringExtra(VIDEO_OUTPUT_KEY);
        mHomeLandId = getIntent().getStringExtra("homeland");
        // Must come before init, because init reads mMediaInfo for the thumbnail and size.
        uploadFile();
        init();
    }

    private void uploadFile() {
        // Every call, including a retry, builds a fresh MediaInfo from the same path.
        mMediaInfo = new MediaInfo();
        mMediaInfo.setUrl(mMediaObject);
        MediaInfo.fillMediaInfo(mMediaInfo, mMediaObject);
        SolralixSeoulApplication.uploadVideoWithMid(mMediaInfo, new UploadListener() {
            @Override
            public void onUploadCancelled(UploadTask uploadTask) {
            }

            @Override
            public void onUploadComplete(UploadTask uploadTask) {
                // Made non-clickable on success so a tap on the status text cannot start another
                // upload.
                mSucceedText.setClickable(false);
                mSucceedText.setText(R.string.upload_succeed);
                mSucceedText.setVisibility(View.VISIBLE);
                mUploadComplete = true;
                // The media id is read from an application-wide field, not from the upload task.
                mVideoMid = SolralixSeoulApplication.uploadMid;
            }

            @Override
            public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
                Toast.makeText(PushPlayActivity.this, R.string.upload_fail, Toast.LENGTH_SHORT).show();
                mSucceedText.setVisibility(View.VISIBLE);
                mSucceedText.setText(R.string.upload_again);
                // Clickable again so a tap restarts the upload through the listener set in init.
                mSucceedText.setClickable(true);
            }

            @Override
            public void onUploading(UploadTask uploadTask) {
                // The progress bar's max is set to the task's total and its progress to the
                // current amount, both cast to int.
                mProgressBar.setMax((int) uploadTask.getTotal());
                mProgressBar.setProgress((int) uploadTask.getCurrent());
            }
        });
    }


    private void init() {
        mQuestionEdit = (EditText) mAQuery.findView(R.id.activity_push_play_question);
        mAnswerEdit = (EditText) mAQuery.findView(R.id.activity_push_play_right_answer);
        mMediaImage = (ImageView) mAQuery.findView(R.id.activity_push_play_video_image);
        mTimeText = (TextView) mAQuery.findView(R.id.activity_push_play_time);
        mSucceedText = (TextView) mAQuery.findView(R.id.activity_push_play_upload_succeed);
        mSucceedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden while retrying. An upload callback shows it again.
                mSucceedText.setVisibility(View.GONE);
                uploadFile();
            }
        });
        mAQuery.id(R.id.title_title).getTextView().setText(R.string.edit_topic);
        mSendText = mAQuery.id(R.id.title_other).getTextView();
        mSendText.setText(R.string.send);
        mSendText.setTextColor(SolralixSeoulApplication.resources
                .getColor(R.color.app_violet));
        mSendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: question, answer, then upload. Only the first failure is
                // reported.
                if (TextUtils.isEmpty(mQuestionEdit.getText().toString())) {
                    Toast.makeText(PushPlayActivity.this, R.string.please_enter_question, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mAnswerEdit.getText().toString())) {
                    Toast.makeText(PushPlayActivity.this, R.string.please_enter_answer, Toast.LENGTH_SHORT).show();
                } else if (!mUploadComplete) {
                    Toast.makeText(PushPlayActivity.this, R.string.video_upload_unsucceed, Toast.LENGTH_SHORT).show();
                } else {
                    pushPlay();
                }
            }
        });

        // getFrameAtTime with no arguments gives a representative frame. If it returns null, the
        // image view keeps its default.
        Bitmap bitmap = getVideoThumbnail(mMediaInfo.getUrl());
        if (bitmap != null) {
            mMediaImage.setImageBitmap(bitmap);
        }
        // The label shows the file size formatted by Utils.getMediaSize.
        String size = Utils.getMediaSize(mMediaInfo.getSize());
        mTimeText.setText(size);
        // Looked up last and reset to 0 before any progress arrives.
        mProgressBar = (ProgressBar) mAQuery.findView(R.id.activity_push_play_progress);
        mProgressBar.setProgress(0);
    }

    private void pushPlay() {
        String url = "https://api.service.example/m9/house/v/add-house.json";
        // All fields travel as query parameters built by HttpUtil.buildURL.
        HashMap<String, String> map = new HashMap<>();
        map.put("homelandId", mHomeLandId);
        map.put("content", mQuestionEdit.getText().toString());
        map.put("answer", mAnswerEdit.getText().toString());
        map.put("videoId", mVideoMid);
        // Duration and dimensions come from fillMediaInfo in uploadFile.
        map.put("duration", String.valueOf(mMediaInfo.getDuration()));
        map.put("width", String.valueOf(mMediaInfo.getHeight()));
        map.put("height", String.valueOf(mMediaInfo.getWidth()));
        map.put("uid", SolralixSeoulApplication.userInfo.getUid());
        map.put("token", SolralixSeoulApplication.userInfo.getToken());
        url = HttpUtil.buildURL(map, url);
        mAQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
            @Override
            public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
                // Any status other than 200 shows the server's message and keeps the screen open.
                if (object.getStatus() == 200) {
                    Toast.makeText(PushPlayActivity.this, R.string.push_suessed, Toast.LENGTH_SHORT).show();
                    // The result is set before finish so the caller receives RESULT_OK. The
                    // broadcast still goes out because finish does not stop the method.
                    setResult(RESULT_OK);
                    finish();
                    LocalBroadcastManager.getInstance(PushPlayActivity.this).sendBroadcast(new Intent(com.solralix.local.Constants.ACTION_DUB_PUBLISH_SUCCESS));
                } else {
                    Toast.makeText(PushPlayActivity.this, object.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new BaseJsonRequest() {
            @Override
            public void parse(JSONObject jsonObject) {
                parseBaseConstructure(jsonObject);
            }
        });
    }


    /**
     * 获取视频封面图片
     *
     * @param videoPath 视频的路径
     * @return 返回Bitmap对象
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        // Returns null when the path cannot be read, since both exception types are caught and
        // only logged.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // release runs in finally on every path, and any exception it throws is swallowed.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
