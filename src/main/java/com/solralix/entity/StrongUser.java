/*
 * Holds a user's profile and several counters parsed from a JSON response, and is serializable so
 * it can be passed around whole. Both fill methods read identity fields from the nested
 * "userModel" object and status and counts from the outer object, and they differ only in which
 * key feeds replyCount. When "userModel" is absent the identity fields keep their previous values,
 * while the outer counters are overwritten with 0 for any missing key, since optInt defaults to 0.
 */
package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class StrongUser implements Serializable{
	private int uid;
	private String nick;
	private int gender;
	private String token;
	private int head;
	private int rankCount;
	private int replyCount;
	private int houseCount;
	private int homelandCount;
	private int upOrDownCount;
	private int status;
	
	public final static int DOWN_TO_UP=1;
	public final static int UP_TO_DOWN=0;
	
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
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
	public int getReplyCount() {
		return replyCount;
	}
	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public int getHouseCount() {
		return houseCount;
	}
	public void setHouseCount(int houseCount) {
		this.houseCount = houseCount;
	}
	public int getHomelandCount() {
		return homelandCount;
	}
	public void setHomelandCount(int homelandCount) {
		this.homelandCount = homelandCount;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getRankCount() {
		return rankCount;
	}
	public void setRankCount(int rankCount) {
		this.rankCount = rankCount;
	}
	
	public int getUpOrDownCount() {
		return upOrDownCount;
	}
	public void setUpOrDownCount(int upOrDownCount) {
		this.upOrDownCount = upOrDownCount;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * A null argument leaves the object untouched; neither fill method ever sets houseCount or
	 * homelandCount.
	 */
	public void fillThis(JSONObject jsonObject){
		if(jsonObject!=null){
			JSONObject userObject = jsonObject.optJSONObject("userModel");
			if(userObject!=null){
				uid=userObject.optInt("id");
				token=userObject.optString("token");
				nick=userObject.optString("nick");
				gender=userObject.optInt("gender");
				head=userObject.optInt("head");
			}

			status=jsonObject.optInt("status");
			rankCount=jsonObject.optInt("rankingCount");
			// Here replyCount comes from "trueCount", so its meaning depends on which fill method
			// last ran.
			replyCount=jsonObject.optInt("trueCount");
			upOrDownCount=jsonObject.optInt("upOrDownCount");
		}
	}
	
	/**
	 * Same mapping as fillThis except that replyCount is read from "sginDays".
	 */
	public void fillKeepUser(JSONObject jsonObject){
		if(jsonObject!=null){
			JSONObject userObject = jsonObject.optJSONObject("userModel");
			if(userObject!=null){
				uid=userObject.optInt("id");
				token=userObject.optString("token");
				nick=userObject.optString("nick");
				gender=userObject.optInt("gender");
				head=userObject.optInt("head");
			}

			status=jsonObject.optInt("status");
			rankCount=jsonObject.optInt("rankingCount");
			replyCount=jsonObject.optInt("sginDays");
			upOrDownCount=jsonObject.optInt("upOrDownCount");
		}
	}

}
