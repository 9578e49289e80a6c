/*
 * Plays voice media in-process, with the same URL-based pause and resume toggling that
 * MediaService uses, but it owns its MediaPlayer directly and runs no service. The player is
 * created lazily with its listeners attached once, then reused through reset. The end of a track
 * stops the player but keeps it. An error, or stopMedia, releases the player and forgets the
 * current track, so the next play builds a new player.
 */
package com.solralix.media.MediaUtils;

import android.media.MediaPlayer;

public class MediaVoiceManager {
    private static MediaVoiceManager manager;
    private MediaPlayer voiceMediaPlayer;
    private MediaInfo currentMedia;
    private MediaPlayListener mediaPlayListener;

    /**
     * Only one listener is held, so a second call replaces the first.
     */
    public void addMediaPlayerListener(MediaPlayListener playListener) {
        mediaPlayListener = playListener;
    }

    private MediaVoiceManager() {

    }

    public static MediaVoiceManager getInstance() {
        if (manager == null) {
            manager = new MediaVoiceManager();
        }
        return manager;
    }

    /**
     * Null before the first play and after stopMedia.
     */
    public MediaInfo getCurrentCard(){
        return currentMedia;
    }

    /**
     * Example: play(A) prepares and starts A. play(A) while it is playing pauses it and saves, for
     * example, 8000 ms. play(A) again resumes with continuePlay(8000). play(B) makes B current and
     * reloads the player. A null info or a non-voice info is ignored.
     */
    public void play(MediaInfo mediaInfo) {
        if (mediaInfo != null && mediaInfo.getMediaType() == MediaType.MEDIA_TYPE_VOICE) {
            if (currentMedia != null && mediaInfo.getUrl().equals(currentMedia.getUrl())) {
                if (isPlaying()) {
                    pause();
                    currentMedia.setCurrentProgress(getCurrentPosition());
                } else {
                    if(currentMedia.getCurrentProgress() != 0)
                    {
                        continuePlay(currentMedia.getCurrentProgress());
                    }else
                    {
                        playMedia();
                    }
                }
            } else {
                currentMedia = mediaInfo;
                playMedia();
            }
        }
    }

    /**
     * Reads currentMedia rather than a parameter, so currentMedia must already be set by play
     * before this is called directly.
     */
    public void playMedia() {
        try {

            if (voiceMediaPlayer == null) {
                voiceMediaPlayer = new MediaPlayer();

                voiceMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (mediaPlayListener != null) {
                            mediaPlayListener.playEnd(currentMedia);
                        }
                        // Progress goes back to 0 and stop keeps the player allocated, so the next
                        // playMedia takes the reset branch and starts the track over.
                        currentMedia.setCurrentProgress(0);
                        stop();
                    }
                });

                voiceMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int error) {
                        if (mediaPlayListener != null) {
                            mediaPlayListener.playFail(currentMedia, error + "");
                        }
                        // Releasing the player also clears currentMedia, so the next play of any
                        // URL is treated as a new track.
                        stopMedia();
                        return false;
                    }
                });

                voiceMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        if (mediaPlayListener != null) {
                            mediaPlayListener.playStart(currentMedia);
                        }
                        // Playback starts only after preparation, so isPlaying is false until this
                        // point.
                        voiceMediaPlayer.start();
                    }
                });

            } else {
                voiceMediaPlayer.reset();
            }

            if(currentMedia.getLoopValue() == 1)
            {
                voiceMediaPlayer.setLooping(true);
            }else
            {
                voiceMediaPlayer.setLooping(false);
            }


            voiceMediaPlayer.setDataSource(currentMedia.getUrl());
            voiceMediaPlayer.prepareAsync();

        } catch (Exception e) {

        }
    }


    public boolean isPlaying() {
        return voiceMediaPlayer == null ? false : voiceMediaPlayer.isPlaying();
    }

    /**
     * The listener gets playPause even when nothing was playing.
     */
    public void pause() {
        if (voiceMediaPlayer != null && voiceMediaPlayer.isPlaying()) {
            voiceMediaPlayer.pause();
        }
        if (mediaPlayListener != null) {
            mediaPlayListener.playPause(currentMedia);
        }

    }

    /**
     * Does nothing if the player is already playing or has been released.
     */
    public void continuePlay(int currentPos) {
        if (voiceMediaPlayer != null && !voiceMediaPlayer.isPlaying()) {
            voiceMediaPlayer.start();
            voiceMediaPlayer.seekTo(currentPos);
        }
    }

    /**
     * Returns 0 unless the player is currently playing.
     */
    public int getDuration() {
        return voiceMediaPlayer != null && voiceMediaPlayer.isPlaying() ? voiceMediaPlayer.getDuration() : 0;

    }

    public int getCurrentPosition() {
        return voiceMediaPlayer != null ? voiceMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Unlike stopMedia, this keeps both the player and currentMedia.
     */
    public void stop() {
        if (voiceMediaPlayer != null) {
            voiceMediaPlayer.stop();
        }
    }

    /**
     * After release the field is null, so the next playMedia creates a new player and attaches its
     * listeners again.
     */
    public void stopMedia()
    {
        if (voiceMediaPlayer != null) {
            voiceMediaPlayer.stop();
            voiceMediaPlayer.release();
            currentMedia = null;
            voiceMediaPlayer = null;
        }
    }

}
