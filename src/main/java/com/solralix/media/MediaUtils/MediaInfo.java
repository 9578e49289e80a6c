package com.solralix.media.MediaUtils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.Serializable;

/**
 * One playable voice or video item: where it is (a URL or a local path), its type and length,
 * and the playback state kept while it is paused. Durations are in seconds; the progress saved
 * on pause is the player position in milliseconds.
 */
public class MediaInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String url;
	private MediaType mediaType;
	/**
	 * Whole seconds; fillMediaInfo truncates, so 2999 ms becomes 2.
	 */
	private int duration;
	private int width;
	private int height;
	private int bitrate;
	private long size;
	private long fileCreateTime;
	/** 1 plays the item in a loop, anything else once. */
	private int loopValue;
	private int currentProgress;
	private String videoThumbsUrl;

	/**
	 * Fills size, length, bitrate, frame size and type from the local file at path. Values the
	 * file does not carry are left as they were.
	 */
	public static void fillMediaInfo(MediaInfo info, String path) {
		// A null info or path, or a file that does not exist, leaves info untouched.
		if (info == null || path == null) {
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		// Set before the metadata is read, so the size stays even when the retriever rejects the
		// file.
		info.setSize(file.length());
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (duration != null) {
				// Milliseconds to seconds, truncated: "61500" gives 61. A non-numeric value throws
				// a RuntimeException, which is caught below, and the later fields are left unset.
				info.setDuration((int) (Long.parseLong(duration) / 1000));
			}
			String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
			if (bitrate != null) {
				info.setBitrate(Integer.parseInt(bitrate));
			}
			String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
			// Only "yes" marks a video. The frame size is set only when both width and height are
			// reported.
			if ("yes".equals(hasVideo)) {
				info.setMediaType(MediaType.MEDIA_TYPE_VIDEO);
				String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				if (width != null && height != null) {
					info.setWidth(Integer.parseInt(width));
					info.setHeight(Integer.parseInt(height));
				}
			} else if (hasVideo != null || retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null) {
				info.setMediaType(MediaType.MEDIA_TYPE_VOICE);
			}
		} catch (RuntimeException e) {
			// not a media file the platform can read; only the size is known
			e.printStackTrace();
		} finally {
			// Release failures are swallowed, so they cannot replace the result or an exception
			// already on its way out.
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	/** The first frame of a local video, or null when none can be read. */
	public static Bitmap getVideoThumbnail(String path) {
		if (path == null) {
			return null;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setFileCreateTime(long fileCreateTime) {
		this.fileCreateTime = fileCreateTime;
	}

	public int getLoopValue() {
		return loopValue;
	}

	public void setLoopValue(int loopValue) {
		this.loopValue = loopValue;
	}

	public int getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(int currentProgress) {
		this.currentProgress = currentProgress;
	}

	public String getVideoThumbsUrl() {
		return videoThumbsUrl;
	}

	public void setVideoThumbsUrl(String videoThumbsUrl) {
		this.videoThumbsUrl = videoThumbsUrl;
	}
}
