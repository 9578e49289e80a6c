/*
 * Abstract fragment base that drives video playback through the shared VideoPlayerManager and
 * stops video, GIF and voice playback for the adapter's current card when the fragment is paused,
 * hidden or destroyed, or when that card scrolls off screen. playVideo clears two readiness flags
 * and starts loading with this fragment as the buffering, completion and prepared listener.
 * onPrepared and VideoSizeListener.onVideoSizeChanged each set one flag, and whichever arrives
 * second calls startVideoPlayback. mAdapter and cardInfos are not filled here, and every
 * card-level stop routine does nothing while mAdapter is null.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solralix.adapter.CommonCardContentAdapter;
import com.solralix.commontools.dLog;
import com.solralix.entity.CardInfo;
import com.solralix.media.MediaUtils.MediaManager;
import com.solralix.media.video.VideoPlayerManager;
import com.solralix.view.VideoView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public abstract class MediaPlayerFragment extends
		BaseCardFragment implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener  {

    private static final String TAG = MediaPlayerFragment.class.getSimpleName();
   

    /**
     * Set from VideoPlayerManager.getInstance() in onCreate, so it is null before then; pause,
     * stop, reset and seek check for null, but releaseMediaPlayer, startVideoPlayback, playVideo
     * and the scroll handler expect onCreate to have run.
     */
    VideoPlayerManager mVideoPlayerManager;

    

    /**
     * Playback starts only once both flags are true; doCleanUp clears them before each new video,
     * and the prepared and size callbacks each set one of them.
     */
    protected boolean mIsVideoSizeKnown = false;
    protected boolean mIsVideoReadyToBePlayed = false;
    
    CommonCardContentAdapter mAdapter;
    /**
     * Cards backing the list; handlePlayListCardInfo looks up the playing card's position here to
     * decide whether it is still on screen.
     */
    protected ArrayList<CardInfo> cardInfos = new ArrayList<CardInfo>();
    
    public MediaPlayerFragment() {
    }

    public MediaPlayerFragment(Bundle bundle) {
        super(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoPlayerManager = VideoPlayerManager.getInstance();
        
    }

   
	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        dLog.i(TAG, "onBufferingUpdate percent:" + percent);
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        dLog.i(TAG, "onCompletion called");
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        	// Preparation and size reports can arrive in either order; if prepared comes first,
        	// the size flag is still false and the later size callback starts playback instead.
        	mIsVideoReadyToBePlayed = true;
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	// Only hiding stops playback; becoming visible again does not restart anything.
    	if(hidden){
    		stopMediaPlayer();
    		resetCardInfo();
    		stopCurrentGifCard();
    		stopCurrentVoiceCard();
    	}
    }
    
    @Override
    public void onPause() {
    	
    	super.onPause();
    	// Stops the player but keeps it allocated, unlike onDestroy, which releases it through
    	// stopAll.
    	stopMediaPlayer();
    	resetCardInfo();
    	stopCurrentGifCard();
    	stopCurrentVoiceCard();
    	
    }
    
    
   
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	stopAll();
	}
    
    /**
     * Unlike onPause, releases the player and stops the voice player without clearing adapter
     * messages or refreshing the list.
     */
    public void stopAll() {
    	releaseMediaPlayer();
		resetCardInfo();
		stopCurrentGifCard();
		stopVoicePlay();
	}
    
    
   

	public void startVideoPlayback() {
    	  // For cards of planet type 5 or 9 the loading state is cleared and the adapter refreshed
    	  // before starting; for other types the player starts without touching the adapter.
    	  if(mAdapter != null
    			  &&mAdapter.getCurrentVideoCardInfo() != null
    			  &&(mAdapter.getCurrentVideoCardInfo().getDomainInfo().getPlanetType()==5||mAdapter.getCurrentVideoCardInfo().getDomainInfo().getPlanetType()==9)){
    		  mAdapter.getCurrentVideoCardInfo().isLoading = false;
    		  mAdapter.sendMsg();
    		  mAdapter.notifyDataSetChanged();
    	  }
        mVideoPlayerManager.start();
    }

    public void pause() {
        if (mVideoPlayerManager != null) {
            mVideoPlayerManager.pause();
        }
    }
    
    
    public void stopMediaPlayer(){
    	if (mVideoPlayerManager != null) {
        	mVideoPlayerManager.stop();
        }	
    }
    
    public void resetMediaPlayer(){
    	if (mVideoPlayerManager != null) {
            mVideoPlayerManager.reset();
        }
    }
    
	public void seekTo( int currentPosition) {
		 if (mVideoPlayerManager != null) {
			 mVideoPlayerManager.seekToPosition(currentPosition);
	        }
	}

    public void releaseMediaPlayer() {
    	mVideoPlayerManager.release();
    	 
    }

    
    public void resetCardInfo() {
    	if(mAdapter != null){
    		CardInfo cardInfo = mAdapter.getCurrentVideoCardInfo();
    		// Only a card with play sign 1 and planet type 5 or 9 is reset, but
    		// stopInvisableVideoView runs whenever the adapter exists.
    		if(cardInfo != null&&cardInfo.getPlaySign()==1&&(cardInfo.getDomainInfo().getPlanetType()==5||cardInfo.getDomainInfo().getPlanetType()==9)){
    			cardInfo.setPlaySign(0);
    			cardInfo.isLoading = false;
				mAdapter.notifyDataSetChanged();
    		}
			mAdapter.stopInvisableVideoView();
    	}
    }
    
    
    public void stopCurrentGifCard() {
    	if(mAdapter != null){
    		CardInfo currentCard = mAdapter.getCurrentVideoCardInfo();
    		if(currentCard != null 
    				&& currentCard.getDomainInfo().getPlanetType() == 7 ){
    			mAdapter.stopGifCardPlay();
    		}
    	}
    	
    }
    
    public void stopCurrentVoiceCard() {
		if(mAdapter != null){
    		CardInfo currentVoiceCard = mAdapter.getCurrentVideoCardInfo();
    		if(currentVoiceCard != null){
    			// Stops the shared MediaManager player for any current card, whatever its type,
    			// then drops pending adapter messages and refreshes the list.
    			MediaManager.getInstance().stopMediaPlayer();
    			mAdapter.removeMsg();
    			mAdapter.notifyDataSetChanged();
            }
    	}
		
	}
    
    public void stopVoicePlay() {
		if(mAdapter != null){
    		CardInfo currentVoiceCard = mAdapter.getCurrentVideoCardInfo();
    		if(currentVoiceCard != null){
    			MediaManager.getInstance().stopMediaPlayer();
            }
    	}
		
	}
    
    
    
    
    public void handlePlayListCardInfo(AbsListView view, int firstVisibleItem, int visibleItemCount) {
    	if(mAdapter != null){
	    	CardInfo cardInfo = mAdapter.getCurrentVideoCardInfo();
	    	if(cardInfo != null&&cardInfo.getPlaySign()==1){
	    		int index = 0;
	    		if(view instanceof ListView){
	    			ListView listView = (ListView) view;
	    			// Header views shift list positions, so their count is added to the card's
	    			// index in cardInfos.
	    			index = listView.getHeaderViewsCount();
	    		}
	    		// Example: with one header and the card at index 3, indexOfList is 4; with
	    		// firstVisibleItem 5 and 3 visible items, 4 is below 5, so the card is stopped. A
	    		// card missing from cardInfos gives -1 plus the header count.
	    		int indexOfList = cardInfos.indexOf(cardInfo)+index;
	    		// The playing card has scrolled out of view: stop it.
	    		if(indexOfList < firstVisibleItem || indexOfList > firstVisibleItem + visibleItemCount){
	    			// Each type stops differently: 5 and 9 stop the video player, 7 stops the GIF,
	    			// 4 goes through stopCurrentVoiceCard, which leaves the play sign as it is.
	    			if(cardInfo.getDomainInfo().getPlanetType()==5||cardInfo.getDomainInfo().getPlanetType()==9){
	    				cardInfo.setPlaySign(0);
	    				cardInfo.isLoading = false;
	    				mVideoPlayerManager.stop();
	    				mAdapter.stopInvisableVideoView();
	    				mAdapter.notifyDataSetChanged();
	    			}
	    			else if(cardInfo.getDomainInfo().getPlanetType() == 7){
	    				cardInfo.setPlaySign(0);
	    				mAdapter.stopGifCardPlay();
	    				mAdapter.notifyDataSetChanged();
	    			}
	    			else if(cardInfo.getDomainInfo().getPlanetType() == 4){
	    				stopCurrentVoiceCard();
	    			}
	    			
	    		}
	    	}
    	}
	}
    

    
    public void doCleanUp() {
    	
        // Cleared before each new video so flags left by a previous one cannot start playback
        // early.
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }
    
    public void playVideo(CardInfo cardInfo,String url, VideoView mSurfaceview, MediaPlayerFragment mediaPlayerFragment){
        doCleanUp();
        try {
        	// A new VideoSizeListener binds size reports to this card and view; any exception is
        	// logged and dropped, leaving both flags false so playback never starts.
        	mVideoPlayerManager.playVideo(url, mediaPlayerFragment, mediaPlayerFragment, mediaPlayerFragment, new VideoSizeListener(mSurfaceview,cardInfo),mSurfaceview.getSurface());
        } catch (Exception e) {
        	if(e != null){
        		dLog.e(TAG, "error: " + e.getMessage(), e);
        	}
        }

    }
    
    
    /**
     * Non-static inner class so it can set the enclosing fragment's size flag and refresh its
     * adapter.
     */
    public class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    	private VideoView mSurfaceview;
    	CardInfo cardInfo;
    	public VideoSizeListener(VideoView surfaceView, CardInfo cardInfo){
    		this.mSurfaceview = surfaceView;
    		this.cardInfo = cardInfo;
    		
    	}
		@Override
		public void onVideoSizeChanged(MediaPlayer mp,
				int width, int height) {
			dLog.i(TAG, "onVideoSizeChanged called");

	        // A zero dimension is logged and ignored, leaving the size flag false, so this
	        // callback cannot start playback.
	        if (width == 0 || height == 0) {
	            dLog.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
	            return;
	        }
	        else{
	        	 dLog.i(TAG, "invalid video width(" + width + ") or height(" + height + ")");
	        	 if(cardInfo != null){
	        		 if(cardInfo.getMediaInfo() != null){
	        			 // Stores the reported size on the card's media info, then refreshes the
	        			 // list so it rebinds with the new values.
	        			 cardInfo.getMediaInfo().setWidth(width);
	        			 cardInfo.getMediaInfo().setHeight(height);
	        			 if(mAdapter != null){
	        				 mAdapter.notifyDataSetChanged();
	        			 }
	        		 }
	        	 }
	        	 // Mirrors onPrepared: whichever of the two callbacks arrives second starts
	        	 // playback.
	        	 mIsVideoSizeKnown = true;
	        	 if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
	        		 startVideoPlayback();
	        	 }
	        }
		}
	        
	 }

	

}
