/*
 * Gives one shared entry point for playback that runs inside MediaService. play registers a
 * callback with the service and starts it with the MediaInfo as an intent extra. Once the service
 * has prepared its MediaPlayer, the callback hands that player back here, so the queries below
 * read the service's player directly. stopMediaPlayer sends a local broadcast that makes the
 * service stop and release the player. The service then reports (null, null), which clears the
 * stored player.
 */
package com.solralix.media.MediaUtils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

public class MediaManager {

    private static MediaManager manager;
    private MediaPlayer mMdiaPlayer;
    private MediaPlayListener mediaplayListener;
    private MediaInfo currentInfo;
    private Context mContext;

    private boolean isPlaying = false;

    public interface MediaListener {
        void playStart(MediaInfo info);

        void playPause(MediaInfo info);

        void playEnd(MediaInfo info);

        void playFail(MediaInfo info, String errorMsg);

    }

    /**
     * The service calls this from onPrepared with its live player. It calls it again from stop
     * with (null, null), which resets the queries to false or 0.
     */
    private MediaService.onInitMediaSuccessListener initMedialistener = new MediaService.onInitMediaSuccessListener() {
        @Override
        public void initMediaSuccess(MediaPlayer mediaPlayer, MediaInfo currentPlayInfo) {
            mMdiaPlayer = mediaPlayer;
            currentInfo = currentPlayInfo;
        }
    };

    private MediaManager() {
    }

    /**
     * Created lazily. MediaService reaches the same instance to read the listener and the playback
     * state.
     */
    public static MediaManager getInstance() {
        if (manager == null) {
            manager = new MediaManager();
        }
        return manager;
    }

    /**
     * Only one listener is held, so a second call replaces the first.
     */
    public void addPlayListener(MediaPlayListener pListener) {
        mediaplayListener = pListener;
    }

    public MediaPlayListener getMediaplayListener() {
        return mediaplayListener;
    }

    /**
     * The callback has to be registered before startService, or the service's onPrepared has
     * nobody to hand the player to. Calling again with the same URL makes the service toggle
     * between pause and resume.
     */
    public void play(Context context, MediaInfo mediaInfo) {
        mContext = context;
        isPlaying = true;
        currentInfo = mediaInfo;
        MediaService.setInitMediaSuccessListener(initMedialistener);
        Intent intent = new Intent(context, MediaService.class);
        intent.putExtra(MediaService.MEDIA_INFO, mediaInfo);
        context.startService(intent);
    }

    /**
     * Stays false until the service has reported a prepared player, and again after a stop.
     */
    public boolean isPlaying() {
        return mMdiaPlayer != null ? mMdiaPlayer.isPlaying() : false;
    }

    /**
     * This flag is set by play and cleared only by stopMediaPlayer, so it stays true through a
     * pause or the end of the track.
     */
    public boolean isPlaying2()
    {
        return isPlaying;
    }

    public void setLooping(boolean isLoop) {
        if (mMdiaPlayer != null) {
            mMdiaPlayer.setLooping(isLoop);
        }
    }

    /**
     * A paused player reports 0 here, not its length.
     */
    public int getDuration() {
        return mMdiaPlayer != null && mMdiaPlayer.isPlaying() ? mMdiaPlayer.getDuration() : 0;

    }

    public int getCurrentPosition() {
        return mMdiaPlayer != null ? mMdiaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Does nothing if play was never called or a stop already ran, because mContext is null in
     * both cases.
     */
    public void stopMediaPlayer() {
        if(mContext != null)
        {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(MediaService.STPO_MEDIA_BROAD_ACTION));
            isPlaying = false;
            mContext = null;
        }
    }

    public MediaInfo getCurrentMediaInfo() {
        return currentInfo;
    }
}
