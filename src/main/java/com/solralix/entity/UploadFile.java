package com.solralix.entity;

import java.io.Serializable;

/**
 * A file to post and where to post it. UploadCallable records the outcome in status: 1 done, -1
 * error, 100 file not found, or the HTTP code of a failed answer.
 */
public class UploadFile implements Serializable {

	private String path;
	private String uploadUrl;
	/**
	 * Starts at 0, which none of the outcome values use, so 0 means no outcome has been recorded
	 * yet.
	 */
	private int status;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
