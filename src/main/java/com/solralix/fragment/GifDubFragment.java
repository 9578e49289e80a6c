/*
 * Records a voice track over a downloaded GIF or still image, optionally reshapes it with the
 * native sound-stretch library, converts it to MP3, uploads it and publishes the result.
 * onCreateView builds the views, starts the image download in GifTask, and requests the
 * voice-effect list and fresh image details. The record button first runs a countdown, then
 * records segments; each later press toggles between stopping and resuming, and the segments are
 * mixed into one WAV. Two worker threads report back through mHandler: the voice change ends in
 * playback, and the MP3 conversion leads to upload and then publishDubData. They share the flag
 * isChanging, the countdown counter and targetPath, where null means the unshifted mix is the
 * current audio.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.commontools.dLog;
import com.solralix.entity.GifInfo;
import com.solralix.local.Constants;
import com.solralix.media.MediaUtils.MediaInfo;
import com.solralix.media.MediaUtils.MediaManager;
import com.solralix.media.MediaUtils.MediaPlayListener;
import com.solralix.media.MediaUtils.MediaType;
import com.solralix.media.audio.ExtAudioRecorder;
import com.solralix.media.util.FilePathUtil;
import com.solralix.request.BaseJsonRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.Utils;
import com.solralix.view.ATView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import mp3.Main;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.norletra.AndroidJNI;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The Bundle constructor carries the GifInfo in, and onCreate and onSaveInstanceState keep it
 * across recreation, because the framework recreates fragments through the no-argument
 * constructor.
 */
@SuppressLint("ValidFragment")
public class GifDubFragment extends BackHandledFragment  implements View.OnClickListener{

	/**
	 * Key used both in the constructor's Bundle and in the saved instance state.
	 */
	public static final String ARG_GIF_ENTITY="gif_info";

	private GifImageView gifView;
	private GifDrawable gifDra;
	private TextView gifDesc;
	private ImageView playBtn;
	private ImageView recordBtn;
	private TextView timeView;
	private TextView countDownView;
	private ProgressBar loadingBar;
	/**
	 * Counts the start countdown: 3 means ready for a full countdown, and the value stays 0 after
	 * recording first starts, so a resumed segment starts at once; reRecord sets it back to 3.
	 */
	private int countDownNum = 3;

	private LinearLayout mAudioTypes;


	/**
	 * Output path of the voice-changed file; null makes playback and publishing use the plain mix,
	 * and it is cleared each time recording resumes because new segments leave the shifted file
	 * out of date.
	 */
	private String targetPath = null;
	private String currentPath = null;
	/**
	 * Sent as the publish "duration" value: milliseconds read from the file's metadata, or whole
	 * seconds parsed from timeView when that read fails.
	 */
	private String duration = null;
	/**
	 * Name of the file that merges every recorded segment; it is fixed per instance, and the
	 * voice-changed output reuses it with a "target_" prefix.
	 */
	private String mMixAudioFile = "mixaudio_" + System.currentTimeMillis() + "solralix.wav";
	/**
	 * GMT keeps an elapsed time in milliseconds free of any local offset, so 75000 ms formats as
	 * "01:15".
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("mm:ss");
	{
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	private ExtAudioRecorder mMediaRecorderManager;
	private AQuery mQuery;
	private GifInfo info;
	private String gifUrl;
	/**
	 * dubTime adds up the milliseconds of finished segments; startTime is the uptime at which the
	 * current segment began.
	 */
	private long dubTime,startTime;

	/**
	 * Reposts itself every second until removed when recording stops or on a confirmed back press;
	 * with dubTime 10000 and 5000 ms into the current segment it shows 00:15.
	 */
	private Runnable dubTimeRunnable =new Runnable() {

		@Override
		public void run() {
			timeView.setText(String.format(SolralixSeoulApplication.resources.getString(R.string.dub_time_desc), getTextTime(SystemClock.uptimeMillis()-startTime+dubTime)));
			mHandler.postDelayed(this, 1000);
		}
	};

	ProgressDialog mProgressDialog;
	/**
	 * Shows 3, 2 and 1 a second apart, then starts the recorder, selects the first effect view
	 * (the "normal" one), clears targetPath and starts the GIF and the elapsed-time display.
	 */
	private Runnable countDownRunnable=new Runnable() {
		@Override
		public void run() {
			if(countDownNum==0){
				countDownView.setVisibility(View.GONE);
				countDownView.removeCallbacks(this);
				mMediaRecorderManager.start();
				for (int i = 0; i < mAudioTypes.getChildCount(); i++) {
					if (i == 0)
						((ATView)mAudioTypes.getChildAt(i)).setIsSelected(true);
					else
						((ATView)mAudioTypes.getChildAt(i)).setIsSelected(false);
				}
				targetPath = null;
				recordBtn.setImageResource(R.drawable.media_audio_recording_state);
				if(isGifFormat())
					gifDra.start();
				mHandler.post(dubTimeRunnable);
				// The post above runs only after this method returns on the same main thread, so
				// startTime is already set when the time is first drawn.
				startTime = SystemClock.uptimeMillis();
			}else{
				// Post-decrement shows the current value and then lowers it: 3 shows "3" and
				// leaves 2, and so on, so recording begins on the fourth tick.
				countDownView.setText(String.valueOf(countDownNum--));
				countDownView.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Runs on the main thread and receives the results of the two worker threads started in
	 * changeAndPlay and setPublishResult.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WHAT_CHANGE_VOICE_SUCCESS:
				changePlay();
				break;
			case MSG_WHAT_CHANGE_MP3_SUCCESS:
				final String path = (String) msg.obj;
				// The MP3 is uploaded first; only on completion is the dub published with the id
				// read from SolralixSeoulApplication.uploadMid, while failure or cancel just
				// closes the dialog and keeps the local files.
				SolralixSeoulApplication.uploadAudioWithMid(new File(path), "mp3", "123", "50", "", new UploadListener()
				{
					@Override
					public void onUploading(UploadTask uploadTask) {
					}
					@Override
					public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
						if(mProgressDialog != null){
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						Toast.makeText(SolralixSeoulApplication.app, "发布失败", 0).show();

					}
					@Override
					public void onUploadComplete(UploadTask uploadTask) {
						publishDubData(SolralixSeoulApplication.uploadMid);
					}
					@Override
					public void onUploadCancelled(UploadTask uploadTask) {
						if(mProgressDialog != null){
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						Toast.makeText(SolralixSeoulApplication.app, "发布取消", 0).show();
					}
				});
				break;
			}
		}
	};

	private boolean isChanging = false;
	
	public static final int MSG_WHAT_CHANGE_VOICE_SUCCESS = 0;
	public static final int MSG_WHAT_CHANGE_MP3_SUCCESS = 1;


	static {
		System.loadLibrary("soundtouch");
		System.loadLibrary("soundstretch");
	}

	public GifDubFragment() {
	}

	/**
	 * The first image URL assumes the "gif" extension; requestGifInfo rebuilds it later with the
	 * extension the server reports.
	 */
	public GifDubFragment(Bundle pBundle) {
		super();
		if(pBundle!=null){
			info=pBundle.getParcelable(ARG_GIF_ENTITY);
			if(info!=null)
				gifUrl = BitmapUtil.getPicUrl(String.valueOf(info.getPid()), info.getWidth(), "gif");
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores state only when no constructor argument supplied the entity, which is the case
		// after recreation by the framework.
		if (info == null && savedInstanceState != null) {
			info = savedInstanceState.getParcelable(ARG_GIF_ENTITY);
			gifUrl = savedInstanceState.getString("gif_url");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(ARG_GIF_ENTITY, info);
		outState.putString("gif_url", gifUrl);
	}

	private String getTextTime(long time) {
		return format.format(new Date(time));
	}


	/**
	 * Publishes the uploaded audio id with the image's ids, size, duration and user credentials.
	 * GIF size comes from the drawable's intrinsic size and a still image's from the view's
	 * laid-out size. Status 200 closes the dialog, sends ACTION_DUB_PUBLISH_SUCCESS as a local
	 * broadcast, deletes the recording files and finishes the activity; any other result only
	 * closes the dialog and shows a toast.
	 */
	private void publishDubData(final String uploadMid) {
		HashMap<String, String> params =new HashMap<String, String>();
		params.put("aid", uploadMid);
		params.put("pid", String.valueOf(info.getPid()));
		params.put("galleryId", String.valueOf(info.getId()));
		if(isGifFormat()){
			params.put("width", String.valueOf(gifDra.getIntrinsicWidth()));
			params.put("height", String.valueOf(gifDra.getIntrinsicHeight()));
		}else{
			params.put("width", String.valueOf(gifView.getWidth()));
			params.put("height", String.valueOf(gifView.getHeight()));
		}
		params.put("duration", duration);
		params.put("ext", info.getExt());
		params.put("homelandId", String.valueOf(info.getHomelandId()));
		params.put("planetType", String.valueOf(7));
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		String url = HttpUtil.buildSpecialURL(params, Constants.PUBLISH_VOICE_GIF_URL);
		dLog.i("GifDubFragment", url);
		mQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){

			@Override
			public void callback(String url, BaseJsonRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);
				if(object!=null&&object.getStatus()==200){
					if(mProgressDialog != null){
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					LocalBroadcastManager.getInstance(SolralixSeoulApplication.app).sendBroadcast(new Intent(Constants.ACTION_DUB_PUBLISH_SUCCESS));
					Toast.makeText(SolralixSeoulApplication.app, "发布成功", 0).show();
					deleteGiveUpFiles(FilePathUtil.getFolderDir(SolralixSeoulApplication.app, "xfantuan_audio"));
					getActivity().finish();
				}else{
					if(mProgressDialog != null){
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					Toast.makeText(SolralixSeoulApplication.app, "发布失败", 0).show();
				}
			}

		}, new BaseJsonRequest(){

			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}});
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.gif_dub_fragment, null);
		// mQuery must exist before initView, which finds every view through it, and initView must
		// run before initData, which uses gifView and gifDesc.
		mQuery=new AQuery(view);
		initView();
		initData();
		return view;
	}

	private void initData() {
		// This download uses the provisional URL; the two requests below run at the same time as
		// it.
		new GifTask(gifView).execute(gifUrl);
		gifDesc.setText(info.getText());

		requestAudioTypes(0);
		requestGifInfo();
	}
	private void initView() {
		mQuery.id(R.id.title_back).clicked(this);
		mQuery.id(R.id.title_publish).clicked(this);

		// Makes the image container square, as tall as the screen is wide.
		mQuery.id(R.id.ll_gif_view).getView().getLayoutParams().height=SolralixSeoulApplication.screenWidth;
		gifView=(GifImageView)mQuery.id(R.id.gi_view).getView();

		reSizeGifView();

		gifDesc=mQuery.id(R.id.tv_gif_desc).getTextView();
		playBtn = mQuery.id(R.id.audio_play_button).clicked(this).getImageView();
		recordBtn = mQuery.id(R.id.audio_recorder_button).clicked(this).getImageView();
		ImageView okBtn = mQuery.id(R.id.audio_ok_button).clicked(this).getImageView();

		Drawable dra = getResources().getDrawable(R.drawable.media_audio_player_pause);
		if (dra != null) {
			okBtn.getLayoutParams().width = dra.getMinimumWidth()*4/5;
			okBtn.getLayoutParams().height = dra.getMinimumWidth()*4/5;

			playBtn.getLayoutParams().width = dra.getMinimumWidth()*4/5;
			playBtn.getLayoutParams().height = dra.getMinimumWidth()*4/5;
		}
		mAudioTypes = (LinearLayout) mQuery.id(R.id.ll_audio_types).getView();
		timeView=mQuery.id(R.id.tv_time).getTextView();
		countDownView=mQuery.id(R.id.tv_count_down).getTextView();
		loadingBar=mQuery.id(R.id.prb_loading).getProgressBar();
	}

	/**
	 * Scales the image so its width fits 5/6 of the screen width, unless its height would then
	 * pass half the screen width, in which case the height bound sets the scale. With screenWidth
	 * 1080 the bounds are 900 and 540; a 300x400 image gives ratio 0.333 and height 1200, which is
	 * too tall, so the ratio becomes 400/540 = 0.741 and the size 405x540.
	 */
	private void reSizeGifView() {
		float widthMax=SolralixSeoulApplication.screenWidth*5/6;
		float heightMax=SolralixSeoulApplication.screenWidth/2;
		float ratio=info.getWidth()/widthMax;
		if(info.getHeight()/ratio>heightMax){
			ratio=info.getHeight()/heightMax;
		}
		gifView.getLayoutParams().width=(int) (info.getWidth()/ratio);
		gifView.getLayoutParams().height=(int) (info.getHeight()/ratio);
	}

	/**
	 * The ok button starts a re-recording, while the title's publish button leads to okRecord.
	 */
	@Override
	public void onClick(View pView) {
		switch(pView.getId()){
		case R.id.title_back:
			cancelDub();
			break;
		case R.id.audio_play_button:
			playRecord();
			break;
		case R.id.audio_recorder_button:
			startRecord();
			break;
		case R.id.audio_ok_button:
			reRecord();
			break;
		case R.id.title_publish:
			okRecord();
			break;
		}
	}


	/**
	 * Asks for confirmation, deletes the recording files if a recorder exists, then finishes the
	 * activity.
	 */
	private void cancelDub() {
		DialogUtils.buildEnsureDialog(getActivity(), "提示", "确定要放弃本次录音吗？", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mMediaRecorderManager!=null)
					deleteGiveUpFiles(FilePathUtil.getFolderDir(SolralixSeoulApplication.app, "xfantuan_audio")  );
				getActivity().finish();
			}
		}).show();
	}

	/**
	 * Fetches current details for the image. On success it refills info, rebuilds the URL with the
	 * real extension, resizes the view and reloads the image through GifTask for GIFs or Picasso
	 * otherwise. A 200 response without a data object shows a dialog that goes back to the
	 * selection screen: a new SelectGifFragment for the same homeland when the back stack is
	 * empty, otherwise a pop.
	 */
	private void requestGifInfo() {
		String url=Constants.GET_VOICE_GIF_LIST;
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("homelandId",     String.valueOf(info.getHomelandId()));
		params.put("planetType",     String.valueOf(7));
		params.put("id",     String.valueOf(info.getId()));
		url=HttpUtil.buildURL(params, url);
		mQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){

			@Override
			public void callback(String url, BaseJsonRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);
				// The getActivity check skips UI work for responses that arrive after the fragment
				// has been detached.
				if(getActivity()!=null&&object!=null&&object.getStatus()==200){
					if(object.getAvailableJsonObject()!=null){
						info.fillThis(object.getAvailableJsonObject());
						gifUrl = BitmapUtil.getPicUrl(String.valueOf(info.getPid()), info.getWidth(), info.getExt());
						reSizeGifView();
						if(isGifFormat()){
							 new GifTask(gifView).execute(gifUrl);
						}else{
							Picasso.with(getActivity()).load(gifUrl).placeholder(R.drawable.default_gray_bg_shap).into(gifView);
							loadingBar.setVisibility(View.GONE);
						}
						gifDesc.setText(info.getText());
					}else{
						DialogUtils.buildOKButtonDialog(getActivity(), "提示", "该配图已下架，请确认重新选择", "重新选择", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								if(getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0){
									FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
									Bundle bundle = new Bundle();
									bundle.putInt("home_land_id", info.getHomelandId());
									SelectGifFragment gdFragment = new SelectGifFragment(bundle);
									transaction.replace(R.id.container, gdFragment);
									transaction.commitAllowingStateLoss();
								}else{
									getActivity().getSupportFragmentManager().popBackStack();
								}
							}
						});
					}
				}else{
					Toast.makeText(SolralixSeoulApplication.app, "请求失败", 0).show();
				}
			}

		}, new BaseJsonRequest(){

			@Override
			public void parse(JSONObject json) {
				// A missing or non-object "data" field throws and is logged, so this parse leaves
				// availableJsonObject unset.
				status=json.optInt("status");
				message=json.optString("message");
				try {
					availableJsonObject=new JSONObject(json.optString("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}});
	}

	/**
	 * Rebuilds the effect row: a default "normal" view with type 0, all factors 1.0 and selected,
	 * followed by one view per "distortions" entry. A call with reqVal 0 issues the request once
	 * more with -1, which does not repeat, so the row is built at most twice.
	 */
	private void requestAudioTypes(final int reqVal) {
		String url=Constants.GET_VOICE_CHANGE_TYPES;
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("type",     String.valueOf(SolralixSeoulApplication.userInfo.getGender()));
		url=HttpUtil.buildURL(params, url);
		mQuery.ajax(url, BaseJsonRequest.class, reqVal, new AjaxCallback<BaseJsonRequest>(){

			@Override
			public void callback(String url, BaseJsonRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);
				if(getActivity()!=null&&object!=null&&object.getStatus()==200){
					if(object.getAvailableJsonObject()!=null){
						JSONArray jModels=object.getAvailableJsonObject().optJSONArray("distortions");
						if(jModels!=null){
							mAudioTypes.removeAllViews();
							LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Utils.dip2px(getActivity(), 60f), Utils.dip2px(getActivity(), 40f));
							params.setMargins(0, 0, 1, 0);
							ATView child=new ATView(getActivity());
							child.setTypeId(0);
							child.setText("正常");
							child.setBeat(1.0f);
							child.setRate(1.0f);
							child.setSpeed(1.0f);
							// When a head face is set, its value is parsed as an integer and used
							// as the default view's icon.
							if(SolralixSeoulApplication.userInfo.getHeadFace()!=null&&!"".equals(SolralixSeoulApplication.userInfo.getHeadFace()))
								child.setIcon(Integer.valueOf(SolralixSeoulApplication.userInfo.getHeadFace()));
							child.setIsSelected(true);
							child.setOnClickListener(atClickListener);
							mAudioTypes.addView(child, params);
							for (int i = 0; i < jModels.length(); i++) {
								ATView child1=new ATView(getActivity());
								child1.fillThis(jModels.optJSONObject(i));
								child1.setOnClickListener(atClickListener);
								mAudioTypes.addView(child1, params);
							}
						}
					}
				}
				if(reqVal==0)
					requestAudioTypes(-1);
			}

		}, new BaseJsonRequest(){

			@Override
			public void parse(JSONObject json) {
				status=json.optInt("status");
				message=json.optString("message");
				try {
					availableJsonObject=new JSONObject(json.optString("distortionModel"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}});
	}

	/**
	 * Applies a voice effect. Taps are refused while converting, before any recording exists, or
	 * while recording, and tapping the already selected effect while it plays only shows a toast.
	 * Tapping another effect stops playback, selects only that view and starts changeAndPlay with
	 * its factors.
	 */
	private View.OnClickListener atClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (isChanging) {
				Toast.makeText(SolralixSeoulApplication.app, "正在变音，请稍候...", 0).show();
				return;
			}
			if (mMediaRecorderManager == null) {
				Toast.makeText(SolralixSeoulApplication.app, "还没有录音", 0).show();
				return;
			}
			if (mMediaRecorderManager.getState() == ExtAudioRecorder.State.RECORDING) {
				Toast.makeText(SolralixSeoulApplication.app, "正在录音中...", 0).show();
				return;
			}
			ATView v = (ATView) view;
			if (MediaManager.getInstance().isPlaying()) {
				if (v.isSelected()) {
					Toast.makeText(SolralixSeoulApplication.app, "正在播放", 0).show();
					return;
				} else { // 停止播放
					MediaManager.getInstance().stopMediaPlayer();
				}

			}
			for (int i = 0; i < mAudioTypes.getChildCount(); i++) {
				((ATView)mAudioTypes.getChildAt(i)).setIsSelected(false);
			}
			v.setIsSelected(true);

			changeAndPlay(v.getBeat(), v.getRate(), v.getSpeed());

			changeTypeId = v.getTypeId();
		}
	};

	/**
	 * Type id of the last chosen effect, set in atClickListener.
	 */
	private int changeTypeId;

	/**
	 * Downloads the image bytes on a worker thread; on the main thread it shows them as an
	 * animated GifDrawable, which becomes the shared gifDra, or as a bitmap. A non-200 response or
	 * an exception returns null, and then nothing is shown.
	 */
	public class GifTask extends AsyncTask<String, Void, byte[]>{
		GifImageView giv;
		public GifTask(GifImageView giv){
			this.giv=giv;
		}
		@Override
		protected byte[] doInBackground(String... params) {

			HttpURLConnection conn=null;
			byte[] gifbyte = null;
			try {
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();
				// getInputStream is called before this check; error responses make it throw, which
				// the catch below logs before returning null.
				if (conn.getResponseCode() != 200) {
					Log.i("TAG", "连接不成功");
				} else {
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
					gifbyte = out.toByteArray();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(conn!=null){
					conn.disconnect();
				}
			}
			return gifbyte;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			if(result!=null&&result.length!=0){
				// Movie decoding serves as the GIF test; the loading bar is hidden only on this
				// path here, and the Picasso path in requestGifInfo hides it for still images.
				Movie gif = Movie.decodeByteArray(result, 0, result.length);
				if(gif!=null){
					Log.v("TAG", "是gif图片");
			        try {
			        	gifDra=new GifDrawable(result);
					} catch (IOException e) {
						e.printStackTrace();
					}
			        giv.setImageDrawable(gifDra);
					loadingBar.setVisibility(View.GONE);
				}else{
					Bitmap gifBitmap=BitmapFactory.decodeByteArray(result, 0, result.length);
					giv.setImageBitmap(gifBitmap);
				}
			}
		}

	}

	/**
	 * Sets isChanging before the thread starts so other actions refuse to run, and fixes
	 * targetPath up front. The worker mixes the segments and passes speed, beat and rate to the
	 * native call in that order. It then clears the flag and posts the message, even when the mix
	 * is null.
	 */
	private void changeAndPlay(final float beat, final float rate, final float speed) {
		isChanging = true;
		Toast.makeText(SolralixSeoulApplication.app, "变音开始，请稍后...", 0).show();
		targetPath = FilePathUtil.makeFilePath(getActivity(), "xfantuan_audio", 
				"target_" + mMixAudioFile);

		new Thread(new Runnable() {
			@Override
			public void run() {
				File sourceFile = mMediaRecorderManager.mixAudioFile(mMixAudioFile);
				if (sourceFile != null)
					AndroidJNI.soundStretch.process(sourceFile.getPath(), targetPath, speed, beat, rate);
				isChanging = false;
				Message msg = Message.obtain();
				msg.what = MSG_WHAT_CHANGE_VOICE_SUCCESS;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Plays the new output, then routes the play button straight to playRecord.
	 */
	private void changePlay() {
		playRecord();
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playRecord();
			}
		});
	}

	/**
	 * Has two phases. If the recorder is recording, the first phase stops it: it pauses the GIF
	 * and the timer, adds the segment to dubTime, mixes the segments and reads the duration, then
	 * returns. Otherwise the second phase prepares a new timestamped WAV segment and runs the
	 * countdown.
	 */
	private void startRecord() {
		try {
			if (MediaManager.getInstance().isPlaying()) {
				Toast.makeText(SolralixSeoulApplication.app, "播放的时候不能录音", 0).show();
				return;
			}
			if (gifDra == null && isGifFormat()) {
				Toast.makeText(SolralixSeoulApplication.app, "动画加载中...", 0).show();
				return;
			}
			// Ignores presses while the countdown is under way, with the counter at 1 or 2.
			if (countDownNum != 3 && countDownNum>0) {
				return;
			}

			if (mMediaRecorderManager == null) {
				mMediaRecorderManager = ExtAudioRecorder.getInstance(false, getActivity());
			} else {
				if (mMediaRecorderManager.state == ExtAudioRecorder.State.RECORDING) {
					mMediaRecorderManager.finishRecord();
					recordBtn.setImageResource(R.drawable.media_audio_pause_state);
					if (isGifFormat()) {
						gifDra.stop();
					}
					mHandler.removeCallbacks(dubTimeRunnable);
					dubTime = dubTime + SystemClock.uptimeMillis()-startTime;
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					try {
						currentPath = mMediaRecorderManager.mixAudioFile(mMixAudioFile).getPath();
						mmr.setDataSource(currentPath);
						duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						return;
					} catch (RuntimeException e) {
						e.printStackTrace();
						String text = timeView.getText().toString();
						// Assumes the mm:ss text starts at index 5 of the formatted time line;
						// "01:15" gives 1*60+15 = 75.
						String[] times = text.substring(5, text.length()).split(":");
						duration = String.valueOf(Integer.valueOf(times[0]) * 60 + Integer.valueOf(times[1]));
						return;
					} finally {
						mmr.release();
					}
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (mMediaRecorderManager == null) {
				mMediaRecorderManager = ExtAudioRecorder.getInstance(false, getActivity());
			}

			mMediaRecorderManager.reset();
			String audioFileName = System.currentTimeMillis() + "_solralix.wav";
			String audioPath = FilePathUtil.makeFilePath(getActivity(), "xfantuan_audio", audioFileName);
			mMediaRecorderManager.setOutputFile(audioPath);
			mMediaRecorderManager.prepare();
			
			// Only the first start, with the counter at 3, shows the countdown and rewinds the GIF
			// to its first frame.
			if (countDownNum==3) {
				countDownView.setVisibility(View.VISIBLE);
				if(isGifFormat())
					gifDra.seekTo(0);
			}
			if(isGifFormat())
				gifDra.stop();
			
			countDownView.post(countDownRunnable);
		} catch (Exception e) {
		}
	}

	private boolean isGifFormat(){
		return (info !=null && "gif".equals(info.getExt()));
	}
	
	/**
	 * Plays targetPath when set, otherwise a freshly mixed file, and refuses while converting,
	 * with no recording, while recording or when the mix is missing. The icon and GIF follow the
	 * state before the call: if something was playing, the pause icon shows and the GIF stops;
	 * otherwise the play icon shows and the GIF starts.
	 */
	private void playRecord() {
		if(isChanging){
			Toast.makeText(SolralixSeoulApplication.app, "正在变音，请稍候...", 0).show();
			return ;
		}
		if(mMediaRecorderManager==null){
			Toast.makeText(SolralixSeoulApplication.app, "还没有录音", 0).show();
			return ;
		}
		if(mMediaRecorderManager.state == ExtAudioRecorder.State.RECORDING){
			Toast.makeText(SolralixSeoulApplication.app, "正在录音呢", 0).show();
			return ;
		}

		File audioFile = null;
		if(targetPath == null)
			audioFile = mMediaRecorderManager.mixAudioFile(mMixAudioFile);
		if(targetPath == null && (audioFile == null || !audioFile.exists())){
			Toast.makeText(SolralixSeoulApplication.app, "还没有录音", 0).show();
			return ;
		}
		if (MediaManager.getInstance().isPlaying()) {
			playBtn.setImageResource(R.drawable.media_audio_player_pause);
			if (isGifFormat()) {
				gifDra.stop();
			}
		} else {
			playBtn.setImageResource(R.drawable.media_audio_player_play);
			if (isGifFormat()) {
				gifDra.start();
			}
		}

		MediaInfo recordingMediaInfo = new MediaInfo();
		if(targetPath == null && audioFile != null)
			recordingMediaInfo.setUrl(audioFile.getPath());
		else
			recordingMediaInfo.setUrl(targetPath);

		currentPath = recordingMediaInfo.getUrl();
		recordingMediaInfo.setMediaType(MediaType.MEDIA_TYPE_VOICE);
		recordingMediaInfo.setLoopValue(0);

		// A new listener is added on every call; at the end it stops the player, restores the
		// pause icon and stops the GIF.
		MediaManager.getInstance().addPlayListener(new MediaPlayListener() {
			@Override
			public void playEnd(MediaInfo mediaInfo) {
				super.playEnd(mediaInfo);
				MediaManager.getInstance().stopMediaPlayer();
				playBtn.setImageResource(R.drawable.media_audio_player_pause);
				if (isGifFormat()) {
					gifDra.stop();
				}
			}
			@Override
			public void playFail(MediaInfo mediaInfo, String errorTextId) {
				super.playFail(mediaInfo, errorTextId);
				playBtn.setImageResource(R.drawable.media_audio_player_pause);
				if (isGifFormat()) {
					gifDra.stop();
				}
			}
		});

		MediaManager.getInstance().play(getActivity(), recordingMediaInfo);
	}

	/**
	 * With no recording, conversion or playback running and after confirmation, it deletes the
	 * segment list and files and resets dubTime and the counter to 3. startRecord then takes its
	 * second phase and shows the full countdown again.
	 */
	private void reRecord() {
		try {
			if (mMediaRecorderManager == null) {
				Toast.makeText(SolralixSeoulApplication.app, "请选择录音", 0).show();
				return ;
			}

			if (mMediaRecorderManager.state == ExtAudioRecorder.State.RECORDING) {
				Toast.makeText(SolralixSeoulApplication.app, "正在录音，请先停止录音...",
						0).show();
				return ;
			}
			if (MediaManager.getInstance().isPlaying()) {
				Toast.makeText(SolralixSeoulApplication.app, "请先停止播放",
						0).show();
				return ;
			}
			if (isChanging) {
				Toast.makeText(SolralixSeoulApplication.app, "正在变音，请稍候...",
						0).show();
				return ;
			}

			DialogUtils.buildEnsureDialog(getActivity(), null, "确定要重新录音吗？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(mMediaRecorderManager!=null)
								mMediaRecorderManager.deleteListRecord();
							                 deleteGiveUpFiles(FilePathUtil.getFolderDir(SolralixSeoulApplication.app, "xfantuan_audio")  );
							dubTime = 0;
							countDownNum = 3;
							startRecord();
						}
					}, true).show();

		} catch (Exception e) {
		}
	}

	/**
	 * A mix is built only in the STOPPED state. The voice-changed file is published when
	 * targetPath is set, and the plain mix otherwise.
	 */
	private void okRecord() {
		try {
			if (mMediaRecorderManager == null) {
				Toast.makeText(SolralixSeoulApplication.app, "还没有录音", 0).show();
				return ;
			}
			if (mMediaRecorderManager.state == ExtAudioRecorder.State.RECORDING) {
				Toast.makeText(SolralixSeoulApplication.app, "正在录音，请先停止录音...",
						0).show();
				return ;
			}
			if (isChanging) {
				Toast.makeText(SolralixSeoulApplication.app, "正在变音，请稍候...",
						0).show();
				return ;
			}
			File audioFile = null;
			if (mMediaRecorderManager.state == ExtAudioRecorder.State.STOPPED) {
				audioFile = mMediaRecorderManager.mixAudioFile(mMixAudioFile);
			}
			if(audioFile == null || !audioFile.exists()){
				Toast.makeText(SolralixSeoulApplication.app, "还没有录音", 0).show();
				return ;
			}
			String pulishScrFilePath = "";
			if(targetPath == null || "".equals(targetPath))
				pulishScrFilePath = audioFile.getPath();
			else
				pulishScrFilePath = targetPath;

            setPublishResult(pulishScrFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The progress dialog stays open until an upload or publish callback closes it.
	 */
	private void setPublishResult(final String filePath){
		
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage("正在努力给您录的声音瘦身...");
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String publishFilePath = convertToMp3(filePath);
				Message msg = Message.obtain();
				msg.obj = publishFilePath;
				msg.what = MSG_WHAT_CHANGE_MP3_SUCCESS;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Converts next to the source file: "/a/x.wav" becomes "/a/x.mp3". The path must contain
	 * ".wav", or substring throws. When the MP3 is still empty, its length is checked up to 50
	 * more times with no pause, and the path is returned either way.
	 */
	private String convertToMp3(String filePath){
		Main main = new Main();
		String s = filePath.substring(0, filePath.lastIndexOf(".wav"));
		try {
			main.convertWAVToMP3(s);
		} catch (IOException e) {
			e.printStackTrace();
		}
		File mp3File = new File(s + ".mp3");
		if(mp3File.length() == 0){
			int errorTime = 0;
			while (mp3File.length() <= 0 && errorTime != 50) { //最多重试50次
				errorTime ++;//错误次数增加1
				mp3File = new File(s + ".mp3");
			}
		}
		return mp3File.getPath();
	}

	/**
	 * Delegates to the recorder and does nothing while no recorder exists.
	 */
	private void deleteGiveUpFiles(String filePath) {
		if(mMediaRecorderManager!=null)
		        mMediaRecorderManager.deleteMixRecorderFile(filePath);
	}

	/**
	 * Returns false while a conversion runs. Otherwise it returns true, either after a
	 * confirmation that deletes files, stops the timer and finishes recording, or after going back
	 * at once when nothing has been recorded.
	 */
	@Override
	public boolean onBackPressed(final BackListener listener) {
		if(isChanging){
			Toast.makeText(SolralixSeoulApplication.app, "正在处理，请稍后...", 0).show();
			return false;
		}
		if(mMediaRecorderManager!=null){
			DialogUtils.buildEnsureDialog(getActivity(), "提示", "确定要放弃本次录音吗？", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteGiveUpFiles(FilePathUtil.getFolderDir(SolralixSeoulApplication.app, "xfantuan_audio")  );
					mHandler.removeCallbacks(dubTimeRunnable);
					mMediaRecorderManager.finishRecord();
					handleBackPress(listener);
				}
			}).show();
		}else{
			handleBackPress(listener);
		}
		return true;
	}
	
	/**
	 * Finishes the activity when the back stack is empty, otherwise pops it, then notifies the
	 * listener.
	 */
	private void handleBackPress(BackListener listener){
		if(getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0){
			getActivity().finish();
		}else{
			getActivity().getSupportFragmentManager().popBackStack();
		}
		listener.onBackCall();
	}
}
