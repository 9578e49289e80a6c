/*
 * Records voice clips to WAV files, lets the user apply a voice effect chosen from a
 * server-supplied list, plays back either the plain or the processed clip, and returns the chosen
 * file path, effect id and duration to the caller as an activity result. The record button toggles
 * recording through ExtAudioRecorder, while a 50 ms handler loop feeds microphone amplitudes to
 * the AudioRecordView. Picking an effect row runs the native SoundStretch process on a worker
 * thread, which then posts CHANGE_PLAY back to the main handler to play the result and rescale the
 * view. The isChanging flag, the recorder state and targetPath are shared by every button and
 * decide what each one may do. Lifecycle callbacks stop an active recording on pause and start a
 * new segment on resume.
 */
package com.solralix.seoul;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.local.Constants;
import com.solralix.media.MediaUtils.MediaInfo;
import com.solralix.media.MediaUtils.MediaManager;
import com.solralix.media.MediaUtils.MediaPlayListener;
import com.solralix.media.MediaUtils.MediaType;
import com.solralix.media.audio.ExtAudioRecorder;
import com.solralix.media.util.FilePathUtil;
import com.solralix.media.views.AudioRecordView;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.solralix.view.ATView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import mp3.Main;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.norletra.AndroidJNI;

public class AudioRecordActivity extends StatisticsBaseActivity{

	/**
	 * Keys for the extras that setPubilshResult puts into the result Intent.
	 */
	public static final String AUDIO_FILE_NAME = "audio_file_name";
	public static final String AUDIO_CHANGE_TYPE = "audio_change_type";
	public static final String AUDIO_FILE_DURATION = "audio_file_duration";
	public static final String AUDIO_FILE_TIME = "audio_file_time";

	/**
	 * Name of the mixed WAV that mixAudioFile builds from the recorded segments. It is fixed once
	 * per activity instance, so every mix and every effect pass reuses it, and the processed
	 * output is "target_" plus this name.
	 */
	String mMixAudioFile = "mixaudio_"+System.currentTimeMillis()+"solralix.wav";
	
	AQuery mAquery;

	ExtAudioRecorder mMediaRecorderManager;

	HorizontalScrollView scrollView;
	LinearLayout mAudioTypes;
	ImageView mAudioRecorderButton;
	ImageView mAudioPlayButton;
	ImageView mAudioOkButton;
	private AudioRecordView asv;

	private static final int CHANGE_PLAY = 123;

	/**
	 * Main-thread handler. It receives CHANGE_PLAY from the worker thread in changeAndPlay and
	 * also runs the amplitude polling runnable.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == CHANGE_PLAY){
				changePlay();
			}
		}
	};

	/**
	 * Reschedules itself every 50 ms only while the recorder is RECORDING, so it ends on its own
	 * once recording stops. Callers still remove it explicitly so that a queued run does not fire
	 * after a stop.
	 */
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		@Override
		public void run() {
			if (mMediaRecorderManager != null && mMediaRecorderManager.state == ExtAudioRecorder.State.RECORDING) {
				int x = mMediaRecorderManager.getMaxAmplitude();
				asv.updateTrack(x);
				mHandler.postDelayed(mUpdateMicStatusTimer, 50);
			}
		}
	};

	/**
	 * True from the start of changeAndPlay until its worker thread finishes; every action handler
	 * checks it and refuses while it is set.
	 */
	private boolean isChanging;
	/**
	 * Path of the processed file. Null means no effect is applied, so playback and publishing fall
	 * back to the mixed recording.
	 */
	private String targetPath;
	/**
	 * Duration in whole seconds, returned as AUDIO_FILE_DURATION. It is set from the record view
	 * when recording stops, or from the processed file's metadata in changePlay.
	 */
	private int time;
	/**
	 * Type id of the selected effect row; the built-in normal row uses 0.
	 */
	private int changeTypeId;

	static{
		// The native libraries are loaded once, when the class is initialised, so they are in
		// place before AndroidJNI.soundStretch is called.
		System.loadLibrary("soundtouch");//加载 soundtouch.
		System.loadLibrary("soundstretch");
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_record);
		mAquery = new AQuery(this);
		initViews();
		// A gender of 0 means it is not set yet. The dialog asks for it and then requests the
		// effect list; otherwise the list is requested straight away.
		if(SolralixSeoulApplication.userInfo.getGender() == 0){
			showSelectGenderDialog();
		}else{
			requestAudioTypes(0, SolralixSeoulApplication.userInfo.getGender());
		}
	}

	private void initViews() {

		asv = (AudioRecordView) findViewById(R.id.asv_audio);
		// Makes the record view as tall as the screen width plus 12 dp.
		asv.getLayoutParams().height = SolralixSeoulApplication.screenWidth + Utils.dip2px(this, 12);
		mAquery.id(R.id.title_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.buildEnsureDialog(AudioRecordActivity.this, "提示", "确定要放弃本次录音吗？", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With a recorder, deleteGiveUpFiles removes the mixed files and then
						// finishes. Without one nothing has been recorded, so the activity just
						// finishes.
						if(mMediaRecorderManager!=null){
							deleteGiveUpFiles(FilePathUtil.getFolderDir(SolralixSeoulApplication.app, "xfantuan_audio"),true);//删除变音录音文件
						}else{
							finish();
						}

					}
				}).show();
			}
		});
		mAudioRecorderButton = mAquery.id(R.id.audio_recorder_button).getImageView();
		mAudioPlayButton = mAquery.id(R.id.audio_play_button).getImageView();

		// The play and OK buttons are made square, at 4/5 of the pause drawable's minimum width;
		// for example, a 100 px drawable gives 80 × 80 px buttons.
		Drawable dra = getResources().getDrawable(R.drawable.media_audio_player_pause);

		if(dra!=null){
			mAudioPlayButton.getLayoutParams().width = (dra.getMinimumWidth()*4)/5;
			mAudioPlayButton.getLayoutParams().height = (dra.getMinimumWidth()*4)/5;

			mAudioOkButton = mAquery.id(R.id.audio_ok_button).getImageView();
			mAudioOkButton.getLayoutParams().width = (dra.getMinimumWidth()*4)/5;
			mAudioOkButton.getLayoutParams().height = (dra.getMinimumWidth()*4)/5;
		}

		scrollView = (HorizontalScrollView) mAquery.id(R.id.hsv_scroll_view).getView();
		mAudioTypes = (LinearLayout) mAquery.id(R.id.ll_audio_types).getView();

		mAudioRecorderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps the screen on and dismisses the keyguard so that a long recording is not
				// cut off by screen timeout; startRecord itself toggles between starting and
				// stopping.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				startRecord();
			}
		});



		// The done button publishes the clip. It needs a recorder, no recording in progress and no
		// effect being processed. It then mixes the segments and publishes the processed file if
		// one exists, otherwise the mixed file.
		mAquery.id(R.id.title_other).text("完成").visibility(View.VISIBLE).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if(mMediaRecorderManager == null){
						Toast.makeText(AudioRecordActivity.this, "录音失败，请退出当前页面重新录音", Toast.LENGTH_SHORT).show();
						return;
					}
					if(mMediaRecorderManager.state == ExtAudioRecorder.State.RECORDING){
						Toast.makeText(SolralixSeoulApplication.app, "正在录音，请先停止录音...", Toast.LENGTH_SHORT).show();
						return;
					}
					if(isChanging){
						Toast.makeText(SolralixSeoulApplication.app, "正在变音，请稍候...", Toast.LENGTH_SHORT).show();
						return;
					}
					File audioFile = null;
					if(mMediaRecorderManager.state != ExtAudioRecorder.State.RECORDING){
						audioFile = mMediaRecorderManager.mixAudioFile(mMixAudioFile);
					}

					if (audioFile!=null && audioFile.exists()) {
						// Stops amplitude polling before the activity finishes.
						mHandler.removeCallbacks(mUpdateMicStatusTimer);
						String publishScrFilePath = "";
						if(targetPath != null && !"".equals(targetPath)){
							publishScrFilePath = targetPath;
						}else{
							publishScrFilePath = audioFile.getPath();
						}
						setPubilshResult(publishScrFilePath);
					}else{
						Toast.makeText(AudioRecordActivity.this, "还没有录音", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {}
			}
		});

		// The OK button re-records. It discards the current segments and processed files without
		// finishing the activity, then starts a fresh recording. Recording, playback and
		// processing must all be idle.
		mAudioOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if(mMediaRecorderManager.state == ExtAudioRecorder.State.RECORDING){
						Toast.makeText(SolralixSeoulApplication.app, "正在录音，请先停止录音...", Toast.LENGTH_SHORT).show();
						return;
					}
					if(MediaManager.getInstance().isPlaying()){
						Toast.makeText(AudioRecordActivity.this, "请先停止播放", Toast.LENGTH_SHORT).show();
						return;
					}
					if(isChanging){
						Toast.makeText(SolralixSeoulApplication.app, "正在变音，请稍候...", Toast.LENGTH_SHORT).show();
						return;
					}

					asv.pause(null);
					asv.reset();
					mHandler.removeCallbacks(mUpdateMicStatusTimer);
					if(mMediaRecorderManager!=null){
						mMediaRecorderManager.deleteListRecord();
					}
					deleteGiveUpFiles(FilePathUtil.getFolderDir(SolralixSeoulApplication.app, "xfantuan_audio"),false);//删除变音录音文件
					startRecord();
				} catch (Exception e) {}
			}
		});

		mAudioPlayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playRecord();
			}
		});
	}

	/**
	 * @param reqVal
	 * @param gender 1:male 2:female
	 */
	private void requestAudioTypes(final int reqVal, final int gender){
		// Start time, handed to the timing call in the callback.
		final long startTime=System.currentTimeMillis();
		String url=Constants.GET_VOICE_CHANGE_TYPES;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(gender));
		// The gender (1 or 2) is sent as the "type" query parameter.
		url=HttpUtil.buildURL(params, url);
		// reqVal is passed through as the third ajax argument. After a first response with reqVal
		// 0 the request repeats once with -1, so the list can be rebuilt twice, and each rebuild
		// clears the old rows first.
		mAquery.ajax(url, BaseJsonRequest.class, reqVal, new AjaxCallback<BaseJsonRequest>(){
			@Override
			public void callback(String url, BaseJsonRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime, Constants.GET_VOICE_CHANGE_TYPES);
				if (object.getStatus() == 200) {
					if(object.getAvailableJsonObject() != null){
						// The parser below turns the response's "distortionModel" string into the
						// available object; the effect rows come from its "distortions" array.
						JSONArray jModels = object.getAvailableJsonObject().optJSONArray("distortions");
						if(jModels != null){
							mAudioTypes.removeAllViews();
							// Each row is 60 × 40 dp with a 1 px right margin.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(AudioRecordActivity.this, 60), Utils.dip2px(AudioRecordActivity.this, 40));
							params.setMargins(0, 0, 1, 0);
							// add normal 
							ATView child = new ATView(AudioRecordActivity.this);
							// The built-in normal row always sits at index 0, with beat, rate and
							// speed all at 1, and starts selected; startRecord relies on index 0
							// being this row when it resets the selection. Its icon is the user's
							// head-face value parsed as an integer.
							child.setTypeId(0);
							child.setText("正常");
							child.setBeat(1);
							child.setRate(1);
							child.setSpeed(1);
							child.setIcon(Integer.valueOf(SolralixSeoulApplication.userInfo.getHeadFace()));
							child.setIsSelected(true);
							child.setOnClickListener(atClickListener);
							mAudioTypes.addView(child, params);

							for (int i = 0; i < jModels.length(); i++) {
								ATView child1 = new ATView(AudioRecordActivity.this);
								// Each further row takes its type id, label and effect values from
								// one JSON object of the array.
								child1.fillThis(jModels.optJSONObject(i));
								child1.setOnClickListener(atClickListener);
								mAudioTypes.addView(child1, params);
							}
						}

					}

				}

				//首次请求完成后，以 -1 再请求一次
				if(reqVal == 0){
					requestAudioTypes(-1, gender);
				}
			};
		}, new BaseJsonRequest(){
			@Override
			public void parse(JSONObject json) {
				// If the embedded "distortionModel" string fails to parse, the exception is
				// printed and availableJsonObject is not assigned here.
				status = json.optInt("status");
				message = json.optString("message");
				try {
					availableJsonObject = new JSONObject(json.optString("distortionModel"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Effect row click handler. It refuses while processing, before anything is recorded, or while
	 * recording. During playback, tapping the row that is already selected only shows a toast,
	 * while tapping another row stops playback first. The tapped row then becomes the only
	 * selected one and processing starts.
	 */
	private View.OnClickListener atClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(isChanging){
				Toast.makeText(SolralixSeoulApplication.app, "正在变音，请稍候...", Toast.LENGTH_SHORT).show();
				return;
			}

			if(mMediaRecorderManager == null){
				Toast.makeText(SolralixSeoulApplication.app, "还没有录音", Toast.LENGTH_SHORT).show();
				return;
			}

			if(mMediaRecorderManager.getState()==ExtAudioRecorder.State.RECORDING){
				Toast.makeText(SolralixSeoulApplication.app, "正在录音中...", Toast.LENGTH_SHORT).show();
				return;

			}

			ATView child = (ATView) v;
			if(MediaManager.getInstance().isPlaying()){
				if(child.isSelected()){
					Toast.makeText(SolralixSeoulApplication.app, "正在播放", Toast.LENGTH_SHORT).show();
					return;
				}else{
					asv.clearPlay();
					MediaManager.getInstance().stopMediaPlayer();
				}
			}
			for (int i = 0; i < mAudioTypes.getChildCount(); i++) {
				ATView temp = (ATView) mAudioTypes.getChildAt(i);
				temp.setIsSelected(false);
			}
			child.setIsSelected(true);
			changeAndPlay(child.getBeat(), child.getRate(), child.getSpeed());
			// Set on the main thread right after the worker starts, so it is already in place
			// before CHANGE_PLAY is handled.
			changeTypeId = child.getTypeId();
		}
	};

	/**
	 * isChanging and targetPath are set on the main thread before the worker starts. The worker
	 * mixes the segments, then passes speed, beat and rate to the native process call in that
	 * order, clears isChanging and posts CHANGE_PLAY.
	 */
	private void changeAndPlay(final float beat,final float rate, final float speed) {
		isChanging = true;
		Toast.makeText(SolralixSeoulApplication.app, "变音开始，请稍后...", Toast.LENGTH_SHORT
				).show();
		targetPath= FilePathUtil.makeFilePath(this, "xfantuan_audio", "target_"+mMixAudioFile);
		new Thread(new Runnable() {

			@Override
			public void run() {
				asv.clearPlay();
				File sourceFile = mMediaRecorderManager.mixAudioFile(mMixAudioFile);
				// If mixing returns null the process call is skipped, but the message is still
				// sent.
				if (sourceFile != null)
					AndroidJNI.soundStretch.process(sourceFile.getPath(), targetPath, speed, beat, rate);
				isChanging = false;
				Message msg = Message.obtain();
				msg.what = CHANGE_PLAY;
				mHandler.sendMessage(msg);
			}
		}).start();	
	}

	/**
	 * Plays the processed file, which is in use because targetPath is non-null here. It then reads
	 * the durations of the processed and original files: time becomes the processed duration, and
	 * the view gets the ratio processed/original. For example, 5000 ms against 10000 ms gives a
	 * ratio of 0.5 and a time of 5.
	 */
	private void changePlay() {
		playRecord();
		mAudioPlayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playRecord();
			}
		});

		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		String duration = null;
		String lastDuration = null;
		try {
			mmr.setDataSource(targetPath);
			duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// Integer division truncates: a duration of 5400 ms gives 5 seconds.
			time = Integer.valueOf(duration)/1000;
			mmr.setDataSource(mMediaRecorderManager.mixAudioFile(mMixAudioFile).getPath());
			lastDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		} catch (Exception ex) {
		} finally {
			try { mmr.release(); } catch (Exception e) { }
		}

		// If either metadata read failed, the exception was caught with the value still null, and
		// the view keeps its scale.
		if(duration == null || lastDuration == null){
			return;
		}
		float last = Float.valueOf(lastDuration);
		float now = Float.valueOf(duration);

		// A zero duration falls back to a ratio of 1, which avoids dividing by zero.
		if(last == 0 || now == 0){
			asv.setChangeData(1);
			return;
		}
		asv.setChangeData(now/last);
	}

	/**
	 * Toggles recording. It refuses during playback or processing. The first call creates the
	 * recorder; a call made while RECORDING stops it, stores the view's time in seconds and
	 * returns. Any other call starts a new segment.
	 */
	private void startRecord() {
		// The outer try swallows any failure, so state and button icon stay as they were at the
		// point of failure.
		try {
		try {
			if(MediaManager.getInstance().isPlaying()){
				Toast.makeText(AudioRecordActivity.this, "播放的时候不能录音", Toast.LENGTH_SHORT).show();
				return;
			}
			if(isChanging){
				Toast.makeText(SolralixSeoulApplication.app, "正在变音，请稍候...", Toast.LENGTH_SHORT).show();
				return;
			}
			if(mMediaRecorderManager == null) {
				mMediaRecorderManager = ExtAudioRecorder.getInstance(false, this);
			}else if(mMediaRecorderManager.state == ExtAudioRecorder.State.RECORDING){
				mMediaRecorderManager.finishRecord();
				asv.pause(new AudioRecordView.AudioScrollViewListener() {

					@Override
					public void onComplete() {
					}
				});
				time = asv.getRecordTime()/1000;
				mHandler.removeCallbacks(mUpdateMicStatusTimer);
				mAudioRecorderButton.setImageResource(R.drawable.media_audio_pause_state);
				return;
			}
		} catch (Exception e) {
		}
		// Each start writes a new timestamped WAV segment, with reset, output file, prepare and
		// start called in that order. mixAudioFile later joins these segments under mMixAudioFile.
		mMediaRecorderManager.reset();

		String audioFileName = System.currentTimeMillis() + "_solralix.wav";
		String audioPath = FilePathUtil.makeFilePath(this, "xfantuan_audio", audioFileName);
		mMediaRecorderManager.setOutputFile(audioPath);
		mMediaRecorderManager.prepare();
		mMediaRecorderManager.start();
		// New audio makes any applied effect stale, so the normal row at index 0 is reselected,
		// the strip scrolls back to the start and targetPath is cleared.
		for (int i = 0; i < mAudioTypes.getChildCount(); i++) {
			if(i==0){
				((ATView) mAudioTypes.getChildAt(i)).setIsSelected(true);
			}else{
				((ATView) mAudioTypes.getChildAt(i)).setIsSelected(false);
			}
		}


		scrollView.scrollTo(0, 0);
		targetPath = null;
		// onComplete fires when the view's time limit is reached. If the recorder is still
		// recording, it stops it and gives the record button a listener that only shows the limit
		// toast, so that button can record no further.
		asv.start(new AudioRecordView.AudioScrollViewListener() {

			@Override
			public void onComplete() {
				if (mMediaRecorderManager != null &&  mMediaRecorderManager.getState() == ExtAudioRecorder.State.RECORDING) {
					Toast.makeText(AudioRecordActivity.this, "已经录制15分钟", Toast.LENGTH_SHORT).show();
					if(mMediaRecorderManager!=null){
						mMediaRecorderManager.finishRecord();
						mAudioRecorderButton.setImageResource(R.drawable.media_audio_pause_state);
						mAudioRecorderButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(AudioRecordActivity.this, "已经录制15分钟", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		});
		// Starts amplitude polling at once; the runnable keeps itself going while RECORDING.
		mHandler.post(mUpdateMicStatusTimer);
		mAudioRecorderButton.setImageResource(R.drawable.media_audio_recording_state);
		} catch (Exception e) {
		}
	}

	/**
	 * Plays the clip. It refuses while processing, before anything is recorded, or while
	 * recording. Without a processed file it mixes the segments and needs the mix to exist.
	 */
	private void playRecord() {
		if(isChanging){
			Toast.makeText(SolralixSeoulApplication.app, "正在变音，请稍候...", Toast.LENGTH_SHORT).show();
			return;
		}
		if(mMediaRecorderManager == null){
			Toast.makeText(AudioRecordActivity.this, "还没有录音", Toast.LENGTH_SHORT).show();
			return;
		}
		if(mMediaRecorderManager.state == ExtAudioRecorder.State.RECORDING){
			Toast.makeText(AudioRecordActivity.this, "正在录音呢", Toast.LENGTH_SHORT).show();
			return;
		}
		File audioFile = null;
		if(targetPath == null){
			audioFile = mMediaRecorderManager.mixAudioFile(mMixAudioFile);
		}
		if (targetPath == null && (audioFile == null || !audioFile.exists())) {
			Toast.makeText(AudioRecordActivity.this, "还没有录音", Toast.LENGTH_SHORT).show();
		} else {
			// The pause icon and view pause are chosen only when isPlaying and isPlaying2 are both
			// true; otherwise the play icon and view play are shown. play is called in both
			// branches.
			if(MediaManager.getInstance().isPlaying() && MediaManager.getInstance().isPlaying2()){
				mAudioPlayButton.setImageResource(R.drawable.media_audio_player_pause);
				asv.pause(null);
			}else{
				mAudioPlayButton.setImageResource(R.drawable.media_audio_player_play);
				asv.play(null);
			}
			MediaInfo mediaInfo = new MediaInfo();

			if(targetPath == null && audioFile != null){
				mediaInfo.setUrl(audioFile.getPath());
			}else{
				mediaInfo.setUrl(targetPath);
			}
			mediaInfo.setMediaType(MediaType.MEDIA_TYPE_VOICE);
			mediaInfo.setLoopValue(0);
			// A new listener is added on every call. At the end of playback it stops the player
			// and resets the icon; on failure it only resets the icon.
			MediaManager.getInstance().addPlayListener(new MediaPlayListener(){

				@Override
				public void playEnd(MediaInfo mediaInfo) {
					super.playEnd(mediaInfo);
					MediaManager.getInstance().stopMediaPlayer();
					mAudioPlayButton.setImageResource(R.drawable.media_audio_player_pause);
				}

				@Override
				public void playFail(MediaInfo mediaInfo, String error) {
					super.playFail(mediaInfo, error);
					mAudioPlayButton.setImageResource(R.drawable.media_audio_player_pause);
				}
			});
			MediaManager.getInstance().play(this, mediaInfo);
		}
	}

	/**
	 * Set by onPause when it cut a recording short; onResume then calls startRecord, which begins
	 * a new segment because the recorder is no longer RECORDING.
	 */
	private boolean isRestoreRecord = false;
	@Override
	protected void onResume() {
		super.onResume();
		if(isRestoreRecord && mMediaRecorderManager!=null){
			startRecord();
			isRestoreRecord = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Matches the stop branch of startRecord, except that time is not updated.
		if(mMediaRecorderManager!=null && mMediaRecorderManager.state == ExtAudioRecorder.State.RECORDING){
			mMediaRecorderManager.finishRecord();
			asv.pause(new AudioRecordView.AudioScrollViewListener() {

				@Override
				public void onComplete() {
				}
			});
			mHandler.removeCallbacks(mUpdateMicStatusTimer);
			mAudioRecorderButton.setImageResource(R.drawable.media_audio_pause_state);
			isRestoreRecord = true;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Stops any recording still active when the activity stops and ends polling;
			// exceptions are ignored.
			if(mMediaRecorderManager!=null && mMediaRecorderManager.state == ExtAudioRecorder.State.RECORDING){
				mMediaRecorderManager.finishRecord();
				mHandler.removeCallbacks(mUpdateMicStatusTimer);
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops recording if needed, releases and nulls the recorder and stops polling, then stops
		// any playback.
		releaseAudioManager();
		if(MediaManager.getInstance().isPlaying()){
			MediaManager.getInstance().stopMediaPlayer();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Asks before abandoning; confirming deletes the mixed files and finishes. Returning true
		// keeps the back key from closing the activity while the dialog is open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogUtils.buildEnsureDialog(AudioRecordActivity.this, "提示", "确定要放弃本次录音吗？", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteGiveUpFiles(FilePathUtil.getFolderDir(SolralixSeoulApplication.app, "xfantuan_audio"),true);//删除变音录音文件
					
				}
			}).show();
			return true;
		}
		// The confirm dialog only deletes files when confirmed. Other keys are passed on to the
		// superclass.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Puts the file path, the effect type id as a string and the duration in seconds into the
	 * result. It then deletes the recorder files in the audio folder except filePath, so the
	 * returned file survives, and finishes.
	 */
	private void setPubilshResult(String filePath) {
		Intent data = new Intent();
		data.putExtra(AUDIO_FILE_NAME, filePath);
		data.putExtra(AUDIO_CHANGE_TYPE, String.valueOf(changeTypeId));
		data.putExtra(AUDIO_FILE_DURATION, time);

		setResult(Activity.RESULT_OK, data);
		if (mMediaRecorderManager!=null){
			mMediaRecorderManager.deleteRecorderFileUnLessSpec(FilePathUtil.getFolderDir(SolralixSeoulApplication.app, "xfantuan_audio"),filePath);
		}
		finish();
	}

	/**
	 * isFinishThis is true on the abandon paths and false when re-recording, so the activity stays
	 * open in that case.
	 */
	private void deleteGiveUpFiles(String path,boolean isFinishThis) {
		if(mMediaRecorderManager!=null){
			mMediaRecorderManager.deleteMixRecorderFile(path);
		}
		if(isFinishThis){
			finish();
		}
	}

	private void releaseAudioManager() {
		try{
			if(mMediaRecorderManager!=null){

				if(mMediaRecorderManager.state == ExtAudioRecorder.State.RECORDING){
					mMediaRecorderManager.finishRecord();
				}
				mMediaRecorderManager.release();

			}
			// Nulled even when no recorder existed, so later handlers see "nothing recorded".
			mMediaRecorderManager = null;
			mHandler.removeCallbacks(mUpdateMicStatusTimer);
		}catch (Exception ex) {
		}
	}


	private void testBianyin(){


		String targetFile = FilePathUtil.makeFilePath(this, "xfantuan_audio", "target_"+mMixAudioFile);

		AndroidJNI.soundStretch.process(mMediaRecorderManager.getMixAudioFilePath(mMixAudioFile), targetFile,10f, 5f, 10f);
		Toast.makeText(this, "change OK", 0).show();
	}

	private String convertToMp3(String filePath) {

		File flacFile = new File(filePath);


		Main main = new Main();
		String s = filePath.substring(0, filePath.lastIndexOf(".wav"));
		try {
			main.convertWAVToMP3(s);
		} catch (IOException e) {
			e.printStackTrace();
		}
		File file = new File(s+".mp3");
		if(file.length()==0){//兼容文件没有生成的问题。
			int t = 0;
			while((file = new File(s+".mp3")).length() <= 0 && t++ != 50){
			}
		}
		return file.getPath();

	}


	/**
	 * Choice index 0 or 1 becomes gender 1 or 2, read from DialogUtils.selectedChoiceItemIndex. It
	 * both requests the matching effect list and saves the gender to the server.
	 */
	private void showSelectGenderDialog() {
		String[] sexs ={"男", "女"};
		DialogUtils.buildSingleChoiceDialog(AudioRecordActivity.this, "请选择性别", sexs, 0, false, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestAudioTypes(0, DialogUtils.selectedChoiceItemIndex+1);
				commitModifyinfo(DialogUtils.selectedChoiceItemIndex+1);
			}
		}).show();
	}
	
	/**
	 * Does nothing when the user is not logged in (isLogin 0), and shows a toast without sending
	 * anything when there is no network. It sends uid, token, nick, head and the new gender; the
	 * local gender is updated only on status 200, so until then onCreate asks again on the next
	 * visit.
	 */
	public void commitModifyinfo(final int gender){
		if(SolralixSeoulApplication.userInfo.isLogin == 0){
			return;
		}
		if(!NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()){
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), 0).show();
			return;
		}

		final long startTime=System.currentTimeMillis();
		String url=Constants.UPDATE_USER_INFO;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("nick", SolralixSeoulApplication.userInfo.getName());
		params.put("head", SolralixSeoulApplication.userInfo.getHeadFace());
		params.put("gender", String.valueOf(gender));
		url=HttpUtil.buildURL(params, url);
		BaseJsonRequest baseJsonRequest = new BaseJsonRequest(){
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		};
		mAquery.ajax(url, BaseJsonRequest.class, -1, new AjaxCallback<BaseJsonRequest>(){
			@Override
			public void callback(String url, BaseJsonRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime, Constants.UPDATE_USER_INFO);
				if (object.getStatus() == 200) {
					SolralixSeoulApplication.userInfo.setGender(gender);
				}
			};
		}, baseJsonRequest);

	}
}
