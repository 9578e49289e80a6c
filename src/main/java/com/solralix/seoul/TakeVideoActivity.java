/*
 * Records a short video while a start button is held, previewing the back camera on a TextureView
 * in portrait. initCamera opens, previews and unlocks the camera; initRecord then hands it to a
 * new MediaRecorder and picks a new output file, and both are rebuilt after each take, in onResume
 * and when the texture becomes available. While the button is held, a Timer adds 200 ms to
 * mVideoTime on the UI thread and updates the progress bar and time text. Reaching MAXTIME, or
 * releasing after at least 2000 ms, stops recording and opens PushPlayActivity with the file path,
 * while a shorter hold deletes the file. onPause stops the recorder, releases the camera and
 * resets the counter, and a RESULT_OK from the player closes this screen.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.solralix.media.MediaUtils.MediaInfo;
import com.solralix.utils.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class TakeVideoActivity extends StatisticsBaseActivity implements MediaRecorder.OnErrorListener {
    private TextureView mSurfaceView;

    private Camera mCamera;
    private MediaRecorder mMediaRecorder;

    /**
     * Recording cap in milliseconds, used as the recorder's max duration, the timer's stop point
     * and the progress bar's max, so the bar is full at 15 s.
     */
    public static final long MAXTIME = 15000;

    private TextView mStartText;

    private File mFile;

    /**
     * True from the press that starts a take until the take ends; it blocks a second start and
     * makes ACTION_UP ignore a take the timer already finished.
     */
    private boolean mStartTranscribe = false;

    private AQuery mAQuery;

    private String mHomeLandId;
    public static final String HOMELANDID_KEY = "homeland";

    private ProgressBar mProgressBar;

    /**
     * Lets the first onResume skip setup, since at that point onSurfaceTextureAvailable does it
     * once the texture exists.
     */
    private boolean mIsFirst = true;

    /**
     * Elapsed milliseconds of the current take, a multiple of 200 because only timer ticks add to
     * it.
     */
    private long mVideoTime;

    private Timer mTimer;

    private TextView mTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takevideo);
        if (Build.VERSION.SDK_INT < 16) {
            Toast.makeText(this, R.string.sdk_only_more_than, Toast.LENGTH_SHORT).show();
            finish();
        }

        mHomeLandId = getIntent().getStringExtra(HOMELANDID_KEY);

        mAQuery = new AQuery(this);

        init();
    }

    private void init() {
        mSurfaceView = (TextureView) mAQuery.findView(R.id.take_video_surface);

        // Width follows the screen width; height comes from the layout.
        mSurfaceView.getLayoutParams().width = SolralixSeoulApplication.screenWidth;

        mSurfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                try {
                    // The preview needs the SurfaceTexture, so the camera is opened only from this
                    // callback or once isAvailable() is true.
                    initCamera();
                    initRecord();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                freeCameraResource();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        mAQuery.id(R.id.title_title).getTextView().setText(R.string.take_video);
        mStartText = (TextView) mAQuery.findView(R.id.activity_takevideo_start_take);

        mStartText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!mStartTranscribe) {
                            mVideoTime = 0;
                            mStartTranscribe = true;

                            try {
                                // Normally both already exist from the last setup; they are built
                                // here only if that failed or they were released.
                                if (mCamera == null) {
                                    initCamera();
                                }
                                if (mMediaRecorder == null) {
                                    initRecord();
                                }
                                // Posted so prepare and start run after this touch event is
                                // handled; the timer below starts counting at once regardless.
                                mStartText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startRecord();
                                    }
                                });

                                mTimer = new Timer(true);

                                // First tick after 200 ms, then every 200 ms, with the body run on
                                // the UI thread; after 75 ticks mVideoTime is 15000 and the next
                                // tick stops the take.
                                mTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mVideoTime < MAXTIME) {
                                                    mVideoTime += 200;
                                                    setProgressAndTime(mVideoTime);
                                                } else {
                                                    mTimer.cancel();
                                                    stop();
                                                    toPushPlay();
                                                    mStartTranscribe = false;
                                                    mVideoTime = 0;
                                                    setProgressAndTime(mVideoTime);

                                                }
                                            }
                                        });
                                    }
                                }, 200, 200);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Nothing to finish if no take is running or the recorder is already gone,
                        // as after the automatic stop at MAXTIME.
                        if (!mStartTranscribe || mMediaRecorder == null) {
                            break;
                        }
                        // Under 2000 ms means fewer than ten ticks; the partial file is stopped
                        // and deleted instead of being sent on.
                        if (mVideoTime < 2000) {
                            mTimer.cancel();
                            Toast.makeText(TakeVideoActivity.this, R.string.time_too_short, Toast.LENGTH_SHORT).show();
                            stop();
                            mVideoTime = 0;
                            setProgressAndTime(mVideoTime);
                            deleteFile();

                            // A fresh camera and recorder are set up after this event so the next
                            // press can record at once; initRecord also names a new file.
                            mStartText.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        initCamera();
                                        initRecord();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            mStartTranscribe = false;
                        } else {
                            mTimer.cancel();
                            stop();
                            // toPushPlay reads mFile, so it runs before the posted initRecord
                            // replaces mFile with a new name.
                            toPushPlay();
                            mVideoTime = 0;
                            setProgressAndTime(mVideoTime);

                            mStartText.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        initCamera();
                                        initRecord();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            mStartTranscribe = false;
                        }
                        break;
                    // A cancelled gesture stops the recorder and the timer.
                    case MotionEvent.ACTION_CANCEL:
                        // mTimer is created only on ACTION_DOWN, so it may not exist yet.
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        mStartTranscribe = false;
                        stop();
                        mVideoTime = 0;
                        setProgressAndTime(mVideoTime);
                        break;
                }
                return true;
            }
        });

        mProgressBar = (ProgressBar) mAQuery.findView(R.id.take_video_progress);
        mTimeText = (TextView) mAQuery.findView(R.id.take_video_time);

        mProgressBar.setMax((int) MAXTIME);
    }

    private void deleteFile() {
        // Removes only the current take's file; mFile is set by initRecord, which must have run.
        if (mFile.exists()) {
            mFile.delete();
        }
    }

    private void toPushPlay() {
        // If the recorder never wrote the file, nothing is opened and the screen stays.
        if (mFile.exists()) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.setUrl(mFile.getAbsolutePath());
            mediaInfo.setFileCreateTime(mFile.lastModified());
            MediaInfo.fillMediaInfo(mediaInfo, mFile.getAbsolutePath());

            Intent intent = new Intent(TakeVideoActivity.this, PushPlayActivity.class);
            // Request code 123 brings the player's result back to onActivityResult, where
            // RESULT_OK closes this screen.
            intent.putExtra("homeland", mHomeLandId);
            intent.putExtra(PushPlayActivity.VIDEO_OUTPUT_KEY, mediaInfo.getUrl());
            startActivityForResult(intent, 123);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsFirst) {
            // Rebuilds what onPause released, but only if the texture survived; otherwise
            // onSurfaceTextureAvailable does it.
            if (mSurfaceView != null && mSurfaceView.isAvailable()) {
                try {
                    initCamera();
                    initRecord();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mIsFirst = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    private void setProgressAndTime(long allTime) {
        mProgressBar.setProgress((int) allTime);
        // The elapsed milliseconds are formatted as a date in UTC; only minutes and seconds are
        // shown, so 15000 becomes "00:15".
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String allTimeStr = format.format(allTime);
        mTimeText.setText(allTimeStr);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recorder is stopped before the camera it uses is released, and the counter reset
        // clears the progress display.
        stop();
        freeCameraResource();
        if (mTimer != null){
            mTimer.cancel();
        }
        mVideoTime = 0;
        setProgressAndTime(mVideoTime);
    }

    /**
     * Each call builds a new MediaRecorder on the unlocked camera. The camera and sources are set
     * before the profile and the profile before the output file, while prepare happens later in
     * startRecord.
     */
    private void initRecord() throws IOException {
        mMediaRecorder = new MediaRecorder();

        mMediaRecorder.reset();

        if (mCamera != null)
            mMediaRecorder.setCamera(mCamera);

        mMediaRecorder.setOnErrorListener(this);

        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {

            }
        });

        mMediaRecorder.setMaxDuration((int) MAXTIME);

        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // Rotates the saved video 90 degrees, matching the portrait display orientation set on the
        // camera.
        mMediaRecorder.setOrientationHint(90);

        // The profile supplies the output format and video settings; the audio encoder is set
        // explicitly after it.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_TIME_LAPSE_480P);

        mMediaRecorder.setProfile(profile);

        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        String path = BitmapUtil.getVideoPath(this);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        // Named by the current time in milliseconds with no extension, so each take gets a new
        // file; mkdir creates only the last directory level.
        mFile = new File(file, String.valueOf(System.currentTimeMillis()));

        mMediaRecorder.setOutputFile(mFile.getAbsolutePath());
    }

    /**
     * Runs posted from ACTION_DOWN; if prepare or start throws, the timer is stopped and the take
     * is reset as if it had been cancelled.
     */
    private void startRecord() {
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (mTimer != null) {
                mTimer.cancel();
            }
            stop();
            mStartTranscribe = false;
            mVideoTime = 0;
            setProgressAndTime(mVideoTime);
        }
    }

    private void initCamera() throws IOException {

        // A camera still held is released first, so only one Camera is open at a time.
        if (mCamera != null) {
            freeCameraResource();
        }

        try {
            // Camera.open() opens the first back-facing camera; on failure mCamera stays null and
            // no preview starts.
            mCamera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            freeCameraResource();
        }
        if (mCamera != null) {
            mCamera.setDisplayOrientation(90);

            mCamera.setPreviewTexture(mSurfaceView.getSurfaceTexture());

            Camera.Parameters parameters = mCamera.getParameters();

            //收集正方形的预览尺寸
            List<Camera.Size> previewList = parameters.getSupportedPreviewSizes();
            List<Camera.Size> previewSizeList = new ArrayList<Camera.Size>();

            for (int i = 0; i < previewList.size(); i++) {
            	if (previewList.get(i).width == previewList.get(i).height) {
            		previewSizeList.add(previewList.get(i));
            	}
            }

            mCamera.startPreview();
            // unlock lets MediaRecorder.setCamera use the camera; freeCameraResource locks it
            // again before release.
            mCamera.unlock();
        }
    }


    private void freeCameraResource() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Shows the raw error codes and resets the recorder; stopRecord detaches this listener
        // before it stops.
        Toast.makeText(this, what + " " + extra, Toast.LENGTH_SHORT).show();
        if (mr != null) {
            try {
                mr.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sorts list in place by ascending width, then returns the first size whose width is below the
     * screen width while the next is above it: widths 480, 720, 1080 on an 800-wide screen give
     * 720. If no pair brackets the screen width, the widest size is returned, so 480, 720, 1080 on
     * a 720-wide screen gives 1080. An empty list throws at list.get(0).
     */
    public Camera.Size getPropPreviewSize(List<Camera.Size> list) {
        Collections.sort(list, new CameraSizeComparator());
        if (list.size() == 1) {
            return list.get(0);
        }
        if (list.get(0).width > list.get(list.size() - 1).width) {
            Collections.reverse(list);//倒序
        }
        for (int i = 0; i < list.size() - 1; i++) {
            if (list.get(i).width < SolralixSeoulApplication.screenWidth && list.get(i + 1).width > SolralixSeoulApplication.screenWidth) {
                return list.get(i);
            }
        }
        return list.get(list.size() - 1);
    }

    /**
     * Same selection as getPropPreviewSize, applied to picture sizes.
     */
    public Camera.Size getPropPictureSize(List<Camera.Size> list) {
        Collections.sort(list, new CameraSizeComparator());
        if (list.size() == 1) {
            return list.get(0);
        }
        if (list.get(0).width > list.get(list.size() - 1).width) {
            Collections.reverse(list);//倒序
        }
        for (int i = 0; i < list.size() - 1; i++) {
            if (list.get(i).width < SolralixSeoulApplication.screenWidth && list.get(i + 1).width > SolralixSeoulApplication.screenWidth) {
                return list.get(i);
            }
        }
        return list.get(list.size() - 1);
    }

    /**
     * Orders sizes by width only; sizes of equal width compare equal whatever their heights.
     */
    public class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    public void stop() {
        stopRecord();
    }

    /**
     * stop() throws if called right after start() before any data is written; the exception is
     * swallowed, and the recorder is still released.
     */
    public void stopRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            try {
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
        }
        // A released recorder cannot be reused, so the field is cleared and ACTION_DOWN builds a
        // new one when it finds null.
        mMediaRecorder = null;
    }
}
