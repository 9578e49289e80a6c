package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One picture: a server picture (mid, extension and size) or, before upload, a local file path.
 */
public class PictureInfo implements Serializable {

	private int mid;
	private String ext;
	private int width;
	private int height;
	/**
	 * Set only by setPath, never by fillThis, so a picture read from the server has a null path.
	 */
	private String path;

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getExt() {
		return ext;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * A null object (a non-object array element) leaves the picture empty.
	 */
	public void fillThis(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		// Missing keys read as 0 or "", so a width or height of 0 is a size the server did not
		// send.
		mid = jsonObject.optInt("mid");
		ext = jsonObject.optString("ext");
		width = jsonObject.optInt("width");
		height = jsonObject.optInt("height");
	}
}
