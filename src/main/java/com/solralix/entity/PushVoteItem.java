package com.solralix.entity;

import java.io.Serializable;

/**
 * One option being written for a new vote: its text, an optional local picture and the mid the
 * picture got when uploaded.
 */
public class PushVoteItem implements Serializable {

	private String content;
	private String picPath;
	/**
	 * Null until the picture is uploaded; an option without a picture has picPath and mid null
	 * unless they are set.
	 */
	private String mid;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}
}
