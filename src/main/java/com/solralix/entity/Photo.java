package com.solralix.entity;

import java.io.Serializable;

/**
 * A picked photo: its local path, whether it is sent as the original, and the mid it got when
 * uploaded.
 */
public class Photo implements Serializable {

	private String path;
	private boolean original;
	/**
	 * Text, unlike PictureInfo's int mid; it stays null until setMid is called after the upload.
	 */
	private String mid;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isOriginal() {
		return original;
	}

	public void setOriginal(boolean original) {
		this.original = original;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}
}
