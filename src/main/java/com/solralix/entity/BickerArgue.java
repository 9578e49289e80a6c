/*
 * Models one argument entry with ids, counts, flags and an optional author, and fillThis fills it
 * from a JSON object, building the nested UserInfo. addLaudCount changes the stored laud counter
 * in place by a signed amount.
 */
package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class BickerArgue implements Serializable {
	
	private int id;
	
	private int aid;
	
	private UserInfo user;
	
	private int encodeStatus;

	private int pros;
	
	private int duration;
	
	private int laudCount;
	
	private int hasLaud;
	
	private int homelandId;

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getEncodeStatus() {
		return encodeStatus;
	}

	public void setEncodeStatus(int encodeStatus) {
		this.encodeStatus = encodeStatus;
	}

	public int getHasLaud() {
		return hasLaud;
	}

	public void setHasLaud(int hasLaud) {
		this.hasLaud = hasLaud;
	}

	public int getHomelandId() {
		return homelandId;
	}

	public void setHomelandId(int homelandId) {
		this.homelandId = homelandId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLaudCount() {
		return laudCount;
	}

	public void setLaudCount(int laudCount) {
		this.laudCount = laudCount;
	}
	
	/**
	 * The amount may be negative; nothing stops the count from going below zero.
	 */
	public void addLaudCount(int count){
		this.laudCount +=count;
	}

	public int getPros() {
		return pros;
	}

	public void setPros(int pros) {
		this.pros = pros;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	/**
	 * optInt turns each missing or non-numeric key into 0, so every int field is overwritten even
	 * when the JSON omits it.
	 */
	public void fillThis(JSONObject json) {
		id = json.optInt("id");
		this.aid = json.optInt("aid");
		this.duration = json.optInt("duration");
		this.encodeStatus = json.optInt("encodeStatus");
		this.hasLaud = json.optInt("hasLaud");
		this.homelandId = json.optInt("homelandId");
		this.laudCount = json.optInt("laudCount");
		this.pros = json.optInt("pros");
		JSONObject jUser = json.optJSONObject("userModel");
		// user is replaced only when userModel is a JSON object; otherwise the earlier user is
		// kept, so refilling a reused instance can leave a previous author in place.
		if (jUser != null) {
			user = new UserInfo();
			user.fillVoiceUser(jUser);
		}
	}

}
