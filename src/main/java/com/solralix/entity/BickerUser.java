/*
 * Holds a participant's id, token, nickname, head value, two support counts, a selection flag and
 * an attached media item, with plain accessors and no parsing.
 */
package com.solralix.entity;

import com.solralix.media.MediaUtils.MediaInfo;

import java.io.Serializable;

public class BickerUser implements Serializable {
	
	private int uid;
	
	private String token;
	
	private String nick;
	
	private int head;
	
	private int supportCount;
	
	private int mineSupportCount;
	
	/**
	 * Starts false, so every new instance is unselected until setSelectted changes it.
	 */
	private boolean selectted = false;
	
	/**
	 * Kept by reference. Because this class is Serializable, serializing it throws
	 * NotSerializableException unless this field is null or MediaInfo is itself serializable.
	 */
	private MediaInfo bickerMedia;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getHead() {
		return head;
	}

	public void setHead(int head) {
		this.head = head;
	}

	public int getSupportCount() {
		return supportCount;
	}

	public void setSupportCount(int supportCount) {
		this.supportCount = supportCount;
	}

	public int getMineSupportCount() {
		return mineSupportCount;
	}

	public void setMineSupportCount(int mineSupportCount) {
		this.mineSupportCount = mineSupportCount;
	}

	public MediaInfo getBickerMedia() {
		return bickerMedia;
	}

	public void setBickerMedia(MediaInfo bickerMedia) {
		this.bickerMedia = bickerMedia;
	}

	public boolean isSelectted() {
		return selectted;
	}

	public void setSelectted(boolean selectted) {
		this.selectted = selectted;
	}
	
	

}
