/*
 * Base fragment that receives MediaPlayer and SurfaceHolder callbacks and sends playback commands
 * to the shared VideoPlayerManager. Playback starts only when the player is prepared and the video
 * size is known. Whichever of onPrepared or onVideoSizeChanged comes second calls
 * startVideoPlayback. playVideo resets both flags, stores the holder and passes the fragment as
 * the listener. Subclasses supply mAdapter and fill cardInfos; pausing, hiding or destroying the
 * fragment stops the player and clears the adapter's playing card.
 */
package com.solralix.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solralix.adapter.CommonContentAdapter;
import com.solralix.commontools.dLog;
import com.solralix.entity.CardInfo;
import com.solralix.media.video.VideoPlayerManager;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.Tool;

import java.util.ArrayList;

public abstract class VideoPlayFragment extends Fragment implements 
MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnCompletionListener,
MediaPlayer.OnPreparedListener,
SurfaceHolder.Callback{

	private static final String TAG = "VideoPlayFragment";

	/**
	 * Both are set by callbacks and reset by doCleanUp before each new video.
	 */
	protected boolean mIsVideoSizeKnown = false;
	protected boolean mIsVideoReadyToBePlayed = false;
	protected ArrayList<CardInfo> cardInfos = new ArrayList<CardInfo>();

	VideoPlayerManager mVideoPlayerManager;
	
	CommonContentAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here; releaseMediaPlayer calls it without a null check, so onCreate must run first.
		mVideoPlayerManager = VideoPlayerManager.getInstance();
	}
	

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		dLog.i(TAG,"onBufferingUpdate percent:" + percent);
		
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		dLog.i(TAG,"onCompletion called");

	}
	
	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}

	}
	
	protected SurfaceHolder sholder;
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width,
			int height) {
		dLog.i(TAG,"surfaceChanged called");

	}

	public void startVideoPlayback() {

		sholder.setFixedSize(SolralixSeoulApplication.screenWidth,
				SolralixSeoulApplication.screenWidth);
		sholder.setSizeFromLayout();
		
		// Clears the loading state of the adapter's current card so its row redraws without it.
		if(mAdapter != null && mAdapter.getCurrentVideoCardInfo() != null){		
			mAdapter.getCurrentVideoCardInfo().isLoading = false;
			mAdapter.sendMsg();
			mAdapter.notifyDataSetChanged();
		}
		mVideoPlayerManager.start();
	}
	
	public void pause(){
		if(mVideoPlayerManager != null){
			mVideoPlayerManager.pause();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		dLog.i(TAG,"surfaceDestroyed called");

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		dLog.i(TAG,"surfaceCreated called");

	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			stopMediaPlayer();
			resetCardInfo();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopMediaPlayer();
		resetCardInfo();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();
		resetCardInfo();
	}
	
	public void stopMediaPlayer(){
		if(mVideoPlayerManager != null){
			mVideoPlayerManager.stop();
		}
	}
	
	public void seekTo(int current){
		if(mVideoPlayerManager != null){
			mVideoPlayerManager.seekToPosition(current);
		}
	}
	
	public void releaseMediaPlayer(){
		mVideoPlayerManager.release();
	}
	
	public void resetCardInfo(){
		if(mAdapter != null){
			CardInfo info = mAdapter.getCurrentVideoCardInfo();
			// Only a card whose play sign is 1 is changed and redrawn; the adapter's invisible
			// video views are stopped in every case.
			if(info != null && info.getPlaySign() == 1){
				info.setPlaySign(0);
				info.isLoading = false;
				mAdapter.notifyDataSetChanged();
			}
			mAdapter.stopInvisableVideoView();
		}
	}
	
	public void handlePlayListCardInfo(AbsListView view,int firstItemPosistion,int visiableItemCount){
		
		if(mAdapter != null){
			CardInfo info = mAdapter.getCurrentVideoCardInfo();
			
			int startIndex = 0;
			// Header rows shift list positions, so the header count is added to the card's index.
			// With one header, card 3 sits at position 4. If the first visible position is 6, then
			// 4 is less than 6, and a playing card of planet type 5 is stopped.
			if(view instanceof ListView)
				startIndex = ((ListView) view).getHeaderViewsCount();
			int index = cardInfos.indexOf(info) + startIndex;
			if(info != null 
					&& info.getDomainInfo().getPlanetType() == 5 
					&& info.getPlaySign() == 1 
					&& (index < firstItemPosistion || index> firstItemPosistion + visiableItemCount)){
				info.setPlaySign(0);
				info.isLoading = false;
				mVideoPlayerManager.stop();
				mAdapter.stopInvisableVideoView();
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void doCleanUp() {
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}
	
	public class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener{
		
		private SurfaceView mSurfaceview;
	
	
		public VideoSizeListener(SurfaceView surfaceview) {
			mSurfaceview = surfaceview;
		}
		
		@Override
		public void onVideoSizeChanged(MediaPlayer player, int videoWidth,
				int videoHeight) {
			dLog.i(TAG,"onVideoSizeChanged called");
			// A zero width or height is ignored and does not mark the size as known.
			if (videoWidth == 0 || videoHeight == 0) {
				dLog.e(TAG,"invalid video width(" + videoWidth + ") or height("
						+ videoHeight + ")");
				return;
			}
			dLog.i(TAG,"invalid video width(" + videoWidth + ") or height("
					+ videoHeight + ")");
			mIsVideoSizeKnown = true;

			// Sizes the surface view from the video's dimensions and the screen width.
			Tool.fixViewSize(mSurfaceview, videoWidth, videoHeight, SolralixSeoulApplication.screenWidth);
			if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
				startVideoPlayback();
			}
		}
		
		
	
	}

	
	public void playVideo(String videoUrl,final SurfaceView mSurfaceView,SurfaceHolder holder,VideoPlayFragment fragment){
		// Clears the flags of the previous video, so its callbacks cannot start this one early.
		doCleanUp();
		try {
			sholder = holder;
			mVideoPlayerManager.playVideo(videoUrl,holder,fragment, fragment, fragment, new VideoSizeListener(mSurfaceView));
		} catch (Exception e) {
			// Errors from starting playback are logged and swallowed, so the caller gets no signal
			// that the video failed.
			if (e != null) {
				dLog.e(TAG,"error: " + e.getMessage(), e);
			}
		}
	}

}
