/*
 * Plays voice media in a background service. It takes a MediaInfo from each start intent and
 * ignores any other media type. A repeated URL toggles between pause and resume, while a new URL
 * replaces the current track. The single MediaPlayer is created lazily with completion, error and
 * prepared listeners. Those listeners report to MediaManager's listener and pass the player to the
 * static init callback. The player is released either by a local stop broadcast or in onDestroy.
 */
package com.solralix.media.MediaUtils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

public class MediaService extends Service {
    private MediaPlayer mMediaPlay;

    public static final String MEDIA_INFO = "media_info";
    public static final String STPO_MEDIA_BROAD_ACTION = "stop_media_broad_action";

    /**
     * Kept static so that MediaManager can set it before any service instance exists.
     */
    public static void setInitMediaSuccessListener(onInitMediaSuccessListener initListener) {
        MediaService.initListener = initListener;
    }

    private static onInitMediaSuccessListener initListener;

    /**
     * onBind returns this binder, so a bound client can reach the service instance through
     * getService.
     */
    MediaBinder mBinder = new MediaBinder();

    /**
     * The track being played. Its URL decides between toggling and switching, and stop sets it
     * back to null.
     */
    private MediaInfo currentMedia;

    public interface onInitMediaSuccessListener {
        void initMediaSuccess(MediaPlayer mediaPlayer, MediaInfo info);
    }

    /**
     * Registered in onCreate and removed in onDestroy. MediaManager.stopMediaPlayer sends the
     * action it listens for.
     */
    private BroadcastReceiver stopMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           stop();
        }
    };

    public class MediaBinder extends Binder {
        public MediaService getService() {
            return MediaService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(stopMediaReceiver,new IntentFilter(STPO_MEDIA_BROAD_ACTION));

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopMediaReceiver);
        // Runs after unregistering, so the player is released even when no stop broadcast ever
        // arrived.
        stop();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Example: play A, then start again with A while it is playing. The player pauses and saves
     * its position, for example 12000 ms. A third start with A goes to continuePlay(12000), and a
     * start with B replaces currentMedia and plays B from the beginning. A null intent plays
     * nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaInfo mediaInfo = null;
        if (intent != null) {
            mediaInfo = (MediaInfo) intent.getSerializableExtra(MEDIA_INFO);
        }
        if (mediaInfo != null && mediaInfo.getMediaType() == MediaType.MEDIA_TYPE_VOICE) {
            if (currentMedia != null && mediaInfo.getUrl().equals(currentMedia.getUrl())) {
                // The state is read through MediaManager, which only has the player after
                // onPrepared. A repeated start during preparation with progress still 0 therefore
                // calls play again, which resets and prepares the player once more.
                if (MediaManager.getInstance().isPlaying()) {
                    pause();
                    currentMedia.setCurrentProgress(MediaManager.getInstance().getCurrentPosition());
                } else {
                    if (currentMedia.getCurrentProgress() != 0) {
                        continuePlay(currentMedia.getCurrentProgress());
                    } else {
                        play(currentMedia);
                    }
                }
            } else {
                currentMedia = mediaInfo;
                play(currentMedia);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The first call builds the player and attaches its listeners a single time. Later calls reset
     * the same player to its idle state, because setDataSource is only valid in that state.
     */
    private void play(MediaInfo mediaInfo) {

        try {
            if (mMediaPlay == null) {
                mMediaPlay = new MediaPlayer();
                mMediaPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (MediaManager.getInstance().getMediaplayListener() != null) {
                            MediaManager.getInstance().getMediaplayListener().playEnd(currentMedia);
                        }
                        // Setting progress back to 0 makes the next start of the same URL play
                        // from the beginning instead of seeking. The player is stopped but kept,
                        // so the next play goes through reset.
                        currentMedia.setCurrentProgress(0);
                        mMediaPlay.stop();
                    }
                });

                mMediaPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int error) {
                        if (MediaManager.getInstance().getMediaplayListener() != null) {
                            MediaManager.getInstance().getMediaplayListener().playFail(currentMedia, error + "");
                        }
                        stop();

                        return false;
                    }
                });

                mMediaPlay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        // The player is handed to MediaManager before start, so MediaManager's
                        // queries see this player once playback begins.
                        if (initListener != null) {
                            initListener.initMediaSuccess(mMediaPlay, currentMedia);
                        }
                        if (MediaManager.getInstance().getMediaplayListener() != null) {
                            MediaManager.getInstance().getMediaplayListener().playStart(currentMedia);
                        }
                        mMediaPlay.start();
                    }
                });

            } else {
                mMediaPlay.reset();
            }

            // A loop value of 1 loops the track, and any other value plays it once.
            if (mediaInfo.getLoopValue() == 1) {
                mMediaPlay.setLooping(true);
            } else {
                mMediaPlay.setLooping(false);
            }

            mMediaPlay.setDataSource(mediaInfo.getUrl());
            // Preparation is asynchronous, and playback begins only in onPrepared.
            mMediaPlay.prepareAsync();

        } catch (Exception e) {

        }

    }


    /**
     * The listener gets playPause even when nothing was playing.
     */
    public void pause() {
        if (mMediaPlay != null && mMediaPlay.isPlaying()) {
            mMediaPlay.pause();
        }
        if (MediaManager.getInstance().getMediaplayListener() != null) {
            MediaManager.getInstance().getMediaplayListener().playPause(currentMedia);
        }

    }

    /**
     * Does nothing if the player is already playing or has been released.
     */
    public void continuePlay(int currentPos) {
        if (mMediaPlay != null && !mMediaPlay.isPlaying()) {
            mMediaPlay.start();
            mMediaPlay.seekTo(currentPos);
        }
    }

    /**
     * The player is released and set to null, so the next play builds a new one with fresh
     * listeners. Passing (null, null) clears MediaManager's copy of the player.
     */
    public void stop() {
        if (mMediaPlay != null) {
            mMediaPlay.stop();

            mMediaPlay.release();
            currentMedia = null;
            mMediaPlay = null;

            if (initListener != null) {
                initListener.initMediaSuccess(null, null);
            }

        }
    }
}
