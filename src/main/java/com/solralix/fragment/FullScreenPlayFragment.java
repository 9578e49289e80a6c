/*
 * Plays one card's video full screen and keeps a seek bar, time labels, a loading spinner and the
 * play/pause controls in step with the shared VideoPlayerManager. The card and a start position
 * come in through the constructor's bundle or saved state. onResume starts playback after a delay,
 * and startVideoPlayback then begins a handler loop that polls the player every 100 ms. Touches on
 * the video seek horizontally, change brightness on the left half and change volume on the right
 * half. The close button hands the card and its position back as the activity result before
 * finishing.
 */
package com.solralix.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.entity.CardInfo;
import com.solralix.media.video.VideoPlayerManager;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.Utils;
import com.solralix.view.VideoView;
import com.squareup.picasso.Picasso;

public class FullScreenPlayFragment extends MediaPlayerFragment{

	private CardInfo info;
	private ImageView mFrontView, mController, mPauseView;
	private ProgressBar mLoadProgress;
	private VideoView mVideoView;
	private SeekBar mProgressView;
	private View mBottomView, mShrinkView;
	private TextView mTimeView,mNTimeView;
	/**
	 * Read from the player once, on the first handler tick that sees it as zero, and reused after
	 * that.
	 */
	private int videoDuration = 0;
	/**
	 * True until the first tick has sought to the start position, so the restored position is
	 * applied only once.
	 */
	private boolean isStart = true;
	/**
	 * Polls and reschedules itself only for planet types 5 and 9; any other type ends the loop
	 * after one message. The seek bar counts in steps of 100 ms: a 65000 ms video gives a max of
	 * 650, and a position of 12345 ms gives progress 123.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (info == null) {
				return;
			}
			int type = info.getDomainInfo().getPlanetType();
			switch (type) {
			case 5:
			case 9:
					if (videoDuration == 0) {
						videoDuration = VideoPlayerManager.getInstance().getDuration();
					}
					// The start position can only be applied once the player is running, so it is
					// applied here and not when the view is built.
					if (isStart&&progress>0) {
						VideoPlayerManager.getInstance().seekToPosition(progress);
						mProgressView.setProgress(progress/100);
						isStart = false;
					}
					int videoCurrentPosition = VideoPlayerManager.getInstance().getCurrentPosition();
					progress = videoCurrentPosition;
					if (info.getPlaySign() == 1) {
						// A duration of 100 ms or less gives a max of 0 or 1, so the bar and
						// labels are left unchanged.
						if (videoDuration>100&&mProgressView!=null) {
							mProgressView.setMax(videoDuration/100);
							mProgressView.setProgress(videoCurrentPosition/100);
							mNTimeView.setText(Utils.dealTime(videoCurrentPosition));
							mTimeView.setText(Utils.dealTime(videoDuration));
						}
					}
					mHandler.sendEmptyMessageDelayed(0, 100);
				break;

			default:
				break;
			}
		}
	};
	private AudioManager am;
	/**
	 * Playback position in milliseconds, written by each poll and by swipe seeks, and saved on
	 * rotation or on close.
	 */
	private int progress;
	/**
	 * Highest buffered percentage seen so far; it only grows, and seeks beyond it show the
	 * spinner.
	 */
	private int bufferPercent;

	public FullScreenPlayFragment(){}

	public FullScreenPlayFragment(Bundle bundle){
		if (bundle!=null) {
			info = (CardInfo) bundle.getSerializable("info");
			progress = bundle.getInt("progress");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is used only when the constructor's bundle did not supply a card.
		if (info == null && savedInstanceState != null) {
			info = (CardInfo) savedInstanceState.getSerializable("info");
			progress = savedInstanceState.getInt("progress");
		}
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("info", info);
		outState.putInt("progress", progress);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_full_screen_play, null);
		mVideoView = (VideoView)view.findViewById(R.id.video_view);
		mFrontView = (ImageView)view.findViewById(R.id.front_cover);
		mController = (ImageView)view.findViewById(R.id.video_controller_view);
		mLoadProgress = (ProgressBar)view.findViewById(R.id.video_loading_progress);
		mProgressView = (SeekBar)view.findViewById(R.id.video_progress);
		mBottomView = (View)view.findViewById(R.id.ll_player_bottom);
		mPauseView = (ImageView)view.findViewById(R.id.iv_pause);
		mTimeView = (TextView)view.findViewById(R.id.tv_time_duration);
		mNTimeView = (TextView)view.findViewById(R.id.tv_time_now);
		mShrinkView = (View)view.findViewById(R.id.iv_close_full);
		mShrinkView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result code 101 returns the card and the position reached, so the caller can go
				// on from the same point.
				Intent i = new Intent();
				i.putExtra("info", info);
				i.putExtra("progress", progress);
				getActivity().setResult(101, i);
				stopMediaPlayer();
				mHandler.removeMessages(0);
				getActivity().finish();
			}
		});

		//处理seekbar的touch事件，从而达到快进快退的功能
		mProgressView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isBarDown = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isBarDown = false;
					break;
				}
				return false;
			}
		});

		mProgressView.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mHandler.sendEmptyMessage(0);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Polling stops while dragging so a tick cannot move the thumb back to the player
				// position.
				mHandler.removeMessages(0);
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Seeks only while a finger is down, so progress set by the polling loop never
				// causes a seek. Progress 325 of max 650 seeks to 32500 ms and is 50 percent,
				// which is checked against the buffered percent.
				if (isBarDown) {
					VideoPlayerManager.getInstance().seekToPosition(seekBar.getProgress()*100);
					if (seekBar.getProgress()*100/seekBar.getMax() > bufferPercent) {
						mLoadProgress.setVisibility(View.VISIBLE);
					} else {
						mLoadProgress.setVisibility(View.GONE);
					}
				}
			}
		});

		am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		//处理播放器点击事件。如果是全屏，那么处理滑动事件改变音量和亮度。
		mVideoView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getRawX();
					downY = event.getRawY();
					// Volume and brightness are taken on touch down, so each move sets a value
					// from that start instead of adding up.
					downVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
					downLight = getActivity().getWindow().getAttributes().screenBrightness * 255f;
					// A negative window brightness means it follows the system, so the system
					// brightness setting is read instead.
					if (downLight < 0) {
						downLight = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
					}
					isHandleTouch = false;
					break;
				case MotionEvent.ACTION_MOVE:
					float moveX = event.getRawX();
					float moveY = event.getRawY(); 
					if (Math.abs(moveX-downX) > Math.abs(moveY-downY)) {
						if(Math.abs(moveX - downX) < 50) break;
						if (VideoPlayerManager.getInstance().isPlaying()) {
							VideoPlayerManager.getInstance().pause();
						}
						// Each move event past the threshold moves the position 300 ms, so a
						// longer swipe seeks further.
						if (moveX >= downX) {
							progress+=300;
						}else {
							progress-=300;
						}
						mProgressView.setProgress(progress/100);
						VideoPlayerManager.getInstance().seekToPosition(progress);
						if (progress/mProgressView.getMax() > bufferPercent) {
							mLoadProgress.setVisibility(View.VISIBLE);
						} else {
							mLoadProgress.setVisibility(View.GONE);
						}
						isHandleTouch = true;
					} else {
						if(Math.abs(moveY - downY)<50) break;
						if (downX<SolralixSeoulApplication.screenWidth/2) {
							if (moveY>downY) {
								float currentLight=downLight; 
								// A drag the full screen height changes brightness by 255; half
								// the height on a start of 200 gives 72.5, passed as 72.
								currentLight -= 255f*Math.abs(moveY-downY)/SolralixSeoulApplication.screenHight;
								changeAppBrightness((int)Math.min(255f, currentLight));
							} else {
								float currentLight=downLight; 
								currentLight += 255f*Math.abs(moveY-downY)/SolralixSeoulApplication.screenHight;
								changeAppBrightness((int)Math.min(255f, currentLight));
							}
						} else {
							if (moveY>downY) {
								int volume = downVolume;
								// A drag the full screen height changes volume by 15 steps; with a
								// height of 1920, a 960 px drag up adds 7.5, and the int
								// assignment keeps 7. Flag 1 is AudioManager.FLAG_SHOW_UI.
								volume -= ((float) 15)*Math.abs(moveY-downY)/SolralixSeoulApplication.screenHight;
								am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 1);
							} else {
								int volume = downVolume;
								volume += ((float) 15)*Math.abs(moveY-downY)/SolralixSeoulApplication.screenHight;
								am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 1);
							}
						}
						isHandleTouch = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Playback paused by a horizontal seek resumes here when the finger lifts.
					if (info.getPlaySign() == 1 && !VideoPlayerManager.getInstance().isPlaying()) {
						VideoPlayerManager.getInstance().start();
					}
					// Returning true after a handled gesture keeps the view from also treating the
					// touch as a click.
					if (isHandleTouch) {
						result=true;
					}
					break;
				default:
					break;
				}
				return result;
			}
		});

		//点击，自动隐藏控制头部和底部的显示
		mVideoView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mBottomView.getVisibility()==View.VISIBLE) {
					mBottomView.setVisibility(View.GONE);
					mShrinkView.setVisibility(View.GONE);
				}else {
					mBottomView.setVisibility(View.VISIBLE);
					mShrinkView.setVisibility(View.VISIBLE);
				}
			}
		});

		VideoControllerListener listener = new VideoControllerListener();
		mController.setOnClickListener(listener);
		mPauseView.setOnClickListener(listener);

		reSizeVideoView();
		mLoadProgress.setVisibility(View.VISIBLE);
		mVideoView.invalidate();

		// Shows the saved position before the player reports its own duration, using the card's
		// media duration times ten as the bar max.
		if (progress>0) {
			mProgressView.setMax(info.getMediaInfo().getDuration()*10);
			mProgressView.setProgress(progress/100);
			mNTimeView.setText(Utils.dealTime(progress));
			mTimeView.setText(Utils.dealTime(info.getMediaInfo().getDuration()));
		}
		return view;
	}

	private boolean isBarDown = false;
	private boolean isHandleTouch = false; 
	private float downX, downY;
	private int downVolume;
	private float downLight;

	@Override
	public void onDestroyView() {
		// Stops the polling loop so it does not touch views after they are gone.
		mHandler.removeMessages(0);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The one-second delay puts playback after the view has been laid out.
		mVideoView.postDelayed(new Runnable() {

			@Override
			public void run() {
				startPlay();
			}
		}, 1000);
	}

	private void startPlay() {
		if(info!=null){
			// Marks the card as not playing and clears its progress and loading state before the
			// player is reset.
			info.setPlaySign(0);
			resetVideoCardInfo(info);
		}
		resetMediaPlayer();
		mFrontView.setVisibility(View.VISIBLE);
		Picasso.with(SolralixSeoulApplication.app).load(info.getMediaInfo().getVideoThumbsUrl()).into(mFrontView);
		playVideo(info, info.getMediaInfo().getUrl(), mVideoView, this);
		// Marked as playing and loading; startVideoPlayback clears the loading flag once the video
		// really starts.
		info.setPlaySign(1);
		info.isLoading = true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Buffer updates that do not pass the highest value seen so far are ignored.
		if(percent > bufferPercent){
			bufferPercent = percent;
			mLoadProgress.setVisibility(View.GONE);
		}
		super.onBufferingUpdate(mp, percent);
	}

	private void reSizeVideoView(){
		int guessWidth = info.getMediaInfo().getWidth();
		int guessHeight = info.getMediaInfo().getHeight();
		// A portrait video fills the screen width with its height scaled: 720x1280 on a width of
		// 1080 gives a height of 1920.
		if (guessHeight>guessWidth) {
			//竖屏
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mFrontView.getLayoutParams();
			int fwidth = SolralixSeoulApplication.screenWidth;
			int fheight = (int) ((float)(SolralixSeoulApplication.screenWidth*guessHeight)/guessWidth);
			flp.width = fwidth;
			flp.height = fheight;
			flp.gravity = Gravity.CENTER_VERTICAL;
			mFrontView.setLayoutParams(flp);
			mVideoView.setLayoutParams(flp);
		} else {
			if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mFrontView.getLayoutParams();
			// Zero or equal sizes give a square the screen width on each side; otherwise the
			// height is the screen width and the width is scaled, so 1280x720 with 1080 gives
			// 1920.
			if (guessHeight==0||guessWidth==0||guessHeight==guessWidth) {
				flp.width = SolralixSeoulApplication.screenWidth;
				flp.height = SolralixSeoulApplication.screenWidth;
			} else {
				flp.height = SolralixSeoulApplication.screenWidth;
				flp.width = (int)(SolralixSeoulApplication.screenWidth*((float)guessWidth/guessHeight));
			}
			flp.gravity = Gravity.CENTER_HORIZONTAL;
			mFrontView.setLayoutParams(flp);
			mVideoView.setLayoutParams(flp);
		} 
		mFrontView.setVisibility(View.INVISIBLE); 
		mController.setVisibility(View.GONE);
		mLoadProgress.setVisibility(View.GONE); 
	}
	@Override
	public void startVideoPlayback() {
		info.isLoading = false;
		super.startVideoPlayback();
		// Sizes the view again once playback starts, and clears any queued tick before starting
		// one new loop so there is never more than one.
		reSizeVideoView();
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void setPageTitle(String title) {

	}

	/**
	 * Clears the card's progress and loading state so an earlier run does not carry into the new
	 * one.
	 */
	public void resetVideoCardInfo(CardInfo cardInfo){
		cardInfo.maxProgress = 0;
		cardInfo.progress = 0;
		cardInfo.isLoading = false;
	}

	/** 
	 * @param brightness 亮度值，范围0-255，-1表示跟随系统
	 */  
	public  void  changeAppBrightness(int brightness) {  
		Window window = getActivity().getWindow();  
		WindowManager.LayoutParams lp = window.getAttributes();  
		// Values 0 or below are raised to 1, so only -1 hands brightness back to the system; 128
		// sets 128/255, about 0.5.
		if (brightness == -1) {  
			lp.screenBrightness = -1; 
		} else {  
			if (brightness<=0) {
				brightness = 1;
			}
			lp.screenBrightness = brightness / 255f;  
		}  
		window.setAttributes(lp);  
	}

	/**
	 * Shared by the center play button and the bottom pause button, so both switch the same play
	 * state.
	 */
	class VideoControllerListener implements OnClickListener{

		public VideoControllerListener(){

		}

		@Override
		public void onClick(View v) {
			boolean isPlaying = VideoPlayerManager.getInstance().isPlaying();
			if(info.getPlaySign() == 1) {
				//如果当前是播放状态，点击了pause。  info.isloading == false 保证点击按钮不会在缓冲过程中执行
				if (!info.isLoading&&isPlaying) {
					info.setPlaySign(0);
					mController.setVisibility(View.VISIBLE);
					mLoadProgress.setVisibility(View.GONE);
					mPauseView.setImageResource(R.drawable.video_play_icon);
					info.currentPosition = VideoPlayerManager.getInstance().getCurrentPosition();
					pause();
					mHandler.removeMessages(0);
				}
			} else {
				// Resuming seeks to the stored position, starts the player, and starts polling
				// again after 100 ms.
				info.setPlaySign(1);
				seekTo(info.currentPosition);
				VideoPlayerManager.getInstance().start();
				mController.setVisibility(View.GONE);
				mPauseView.setImageResource(R.drawable.video_pause2_icon);
				mHandler.sendEmptyMessageDelayed(0, 100);
			}

		}
	}

}
