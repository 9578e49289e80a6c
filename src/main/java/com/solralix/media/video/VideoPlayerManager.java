package com.solralix.media.video;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.solralix.commontools.dLog;

import java.io.IOException;

/**
 * The one video player of the app: a single MediaPlayer shared by every list and the full-screen
 * page, so starting a video anywhere replaces the one playing before. Calls that do not fit the
 * player's current state (pausing before it is prepared, seeking after a stop) are ignored.
 */
public class VideoPlayerManager {

	private static final String TAG = VideoPlayerManager.class.getSimpleName();

	/**
	 * Mirrors MediaPlayer's own states so that a call the player would reject in its current state
	 * is skipped instead of throwing IllegalStateException.
	 */
	private enum PlayerState {
		IDLE, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, ERROR
	}

	private static VideoPlayerManager instance;

	/**
	 * Synchronized so two threads cannot create two managers. The player methods below take no
	 * lock.
	 */
	public static synchronized VideoPlayerManager getInstance() {
		if (instance == null) {
			instance = new VideoPlayerManager();
		}
		return instance;
	}

	private MediaPlayer mMediaPlayer;
	private PlayerState mState = PlayerState.IDLE;

	private VideoPlayerManager() {
	}

	/** Plays url on a TextureView surface (the project's VideoView). */
	public void playVideo(String url, MediaPlayer.OnBufferingUpdateListener bufferingListener,
			MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnPreparedListener preparedListener,
			MediaPlayer.OnVideoSizeChangedListener sizeListener, Surface surface) throws IOException {
		// Reuses the single MediaPlayer, so whatever was playing before stops here.
		MediaPlayer player = preparePlayer(url, bufferingListener, completionListener, preparedListener, sizeListener);
		player.setSurface(surface);
		startPreparing(player);
	}

	/** Plays url on a SurfaceView's holder. */
	public void playVideo(String url, SurfaceHolder holder, MediaPlayer.OnBufferingUpdateListener bufferingListener,
			MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnPreparedListener preparedListener,
			MediaPlayer.OnVideoSizeChangedListener sizeListener) throws IOException {
		MediaPlayer player = preparePlayer(url, bufferingListener, completionListener, preparedListener, sizeListener);
		player.setDisplay(holder);
		startPreparing(player);
	}

	private MediaPlayer preparePlayer(String url, MediaPlayer.OnBufferingUpdateListener bufferingListener,
			final MediaPlayer.OnCompletionListener completionListener,
			final MediaPlayer.OnPreparedListener preparedListener,
			MediaPlayer.OnVideoSizeChangedListener sizeListener) throws IOException {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		} else {
			// reset() returns a used player to Idle, the only state where setDataSource is
			// accepted again. The listeners below then replace the previous video's listeners.
			mMediaPlayer.reset();
		}
		mState = PlayerState.IDLE;
		final MediaPlayer player = mMediaPlayer;
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setScreenOnWhilePlaying(true);
		player.setOnBufferingUpdateListener(bufferingListener);
		player.setOnVideoSizeChangedListener(sizeListener);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Drops a prepared callback from a player that has since been released and
				// replaced by a new one.
				if (mp != mMediaPlayer) {
					return;
				}
				mState = PlayerState.PREPARED;
				if (preparedListener != null) {
					preparedListener.onPrepared(mp);
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// ERROR is kept through the completion that follows it, so start and seek stay
				// refused for a video that failed.
				if (mState != PlayerState.ERROR) {
					mState = PlayerState.COMPLETED;
				}
				if (completionListener != null) {
					completionListener.onCompletion(mp);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				dLog.e(TAG, "play error what=" + what + " extra=" + extra);
				mState = PlayerState.ERROR;
				// false lets the player report completion, so the page leaves its playing state
				return false;
			}
		});
		player.setDataSource(url);
		return player;
	}

	private void startPreparing(MediaPlayer player) {
		// The state is set before prepareAsync so that a stop arriving during preparation resets
		// the player.
		mState = PlayerState.PREPARING;
		player.prepareAsync();
	}

	/** Starts or resumes playback once the video is prepared. */
	public void start() {
		// COMPLETED is accepted because MediaPlayer.start on a completed video plays it again from
		// the beginning.
		if (mMediaPlayer != null && (mState == PlayerState.PREPARED || mState == PlayerState.PAUSED
				|| mState == PlayerState.STARTED || mState == PlayerState.COMPLETED)) {
			mMediaPlayer.start();
			mState = PlayerState.STARTED;
		}
	}

	public void pause() {
		if (mMediaPlayer != null && mState == PlayerState.STARTED) {
			mMediaPlayer.pause();
			mState = PlayerState.PAUSED;
		}
	}

	public void stop() {
		// A stopped player cannot start again until the next playVideo prepares a new video.
		if (mMediaPlayer != null && (mState == PlayerState.PREPARED || mState == PlayerState.STARTED
				|| mState == PlayerState.PAUSED || mState == PlayerState.COMPLETED)) {
			mMediaPlayer.stop();
			mState = PlayerState.STOPPED;
		} else if (mMediaPlayer != null && mState == PlayerState.PREPARING) {
			// a stop while preparing abandons the video
			mMediaPlayer.reset();
			mState = PlayerState.IDLE;
		}
	}

	public void reset() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mState = PlayerState.IDLE;
		}
	}

	/**
	 * After release, the next playVideo creates a fresh MediaPlayer.
	 */
	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mState = PlayerState.IDLE;
	}

	/** Moves to a position in milliseconds. */
	public void seekToPosition(int position) {
		if (mMediaPlayer != null && (mState == PlayerState.PREPARED || mState == PlayerState.STARTED
				|| mState == PlayerState.PAUSED || mState == PlayerState.COMPLETED)) {
			mMediaPlayer.seekTo(position);
		}
	}

	public boolean isPlaying() {
		// This is true only when this class and the player both agree that playback is running.
		return mMediaPlayer != null && mState == PlayerState.STARTED && mMediaPlayer.isPlaying();
	}

	/** Length in milliseconds; 0 until the video is prepared. */
	public int getDuration() {
		// MediaPlayer has no duration before it is prepared, so 0 is returned until then.
		if (mMediaPlayer != null && (mState == PlayerState.PREPARED || mState == PlayerState.STARTED
				|| mState == PlayerState.PAUSED || mState == PlayerState.COMPLETED)) {
			return mMediaPlayer.getDuration();
		}
		return 0;
	}

	/** Position in milliseconds; 0 when nothing is loaded. */
	public int getCurrentPosition() {
		// Unlike getDuration, STOPPED still reports a position here.
		if (mMediaPlayer != null && mState != PlayerState.IDLE && mState != PlayerState.PREPARING
				&& mState != PlayerState.ERROR) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}
}
