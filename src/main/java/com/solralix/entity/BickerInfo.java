/*
 * Holds one debate topic: the title, the text of each side, per-side vote and laud counts, a total
 * vote count, an audio id and two lists of arguments. fillThis sets only the scalar fields from
 * JSON. The positive and opposing argument lists start empty and are filled through their setters
 * or by adding to the lists the getters return.
 */
package com.solralix.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class BickerInfo implements Serializable {

	/**
	 * Filled from the JSON key "pid".
	 */
	private int bickerMid;

	private String bickerTitle;

	private String positiveCon;
	
	/**
	 * The per-side laud totals come from positiveSideLaud and negativeSideLaud, and the vote
	 * tallies in postiveCount and opposeCount come from positiveSideVotes and negativeSideVotes.
	 */
	private int postiveLandCount;
	
	private int opposeLandCount;

	private String opposeCon;
	
	private int voteCount;

	/**
	 * Read from the "audioTitle" key as an int, so it becomes 0 when the key is absent or not
	 * convertible.
	 */
	private int audioId;
	


	private int postiveCount;

	private int opposeCount;

	/**
	 * Both lists start empty, so the getters return null only after a setter stores null; the
	 * getters return the live lists, not copies.
	 */
	private ArrayList<BickerArgue> postiveBickers =new ArrayList<BickerArgue>();

	private ArrayList<BickerArgue> opposeBickers=new ArrayList<BickerArgue>();

	
	public int getVoteCount() {
		return voteCount;
	}

	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

	public int getPostiveLandCount() {
		return postiveLandCount;
	}

	public void setPostiveLandCount(int postiveLandCount) {
		this.postiveLandCount = postiveLandCount;
	}

	public int getOpposeLandCount() {
		return opposeLandCount;
	}

	public void setOpposeLandCount(int opposeLandCount) {
		this.opposeLandCount = opposeLandCount;
	}

	public String getBickerTitle() {
		return bickerTitle;
	}

	public void setBickerTitle(String bickerTitle) {
		this.bickerTitle = bickerTitle;
	}

	public int getBickerMid() {
		return bickerMid;
	}

	public void setBickerMid(int bickerMid) {
		this.bickerMid = bickerMid;
	}

	public String getPositiveCon() {
		return positiveCon;
	}

	public void setPositiveCon(String positiveCon) {
		this.positiveCon = positiveCon;
	}

	public String getOpposeCon() {
		return opposeCon;
	}

	public void setOpposeCon(String opposeCon) {
		this.opposeCon = opposeCon;
	}

	public ArrayList<BickerArgue> getPostiveBickers() {
		return postiveBickers;
	}

	public void setPostiveBickers(ArrayList<BickerArgue> postiveBickers) {
		this.postiveBickers = postiveBickers;
	}

	public ArrayList<BickerArgue> getOpposeBickers() {
		return opposeBickers;
	}

	public void setOpposeBickers(ArrayList<BickerArgue> opposeBickers) {
		this.opposeBickers = opposeBickers;
	}

	public int getOpposeCount() {
		return opposeCount;
	}

	public void setOpposeCount(int opposeCount) {
		this.opposeCount = opposeCount;
	}

	public int getPostiveCount() {
		return postiveCount;
	}

	public void setPostiveCount(int postiveCount) {
		this.postiveCount = postiveCount;
	}
	

	public int getAudioId() {
		return audioId;
	}

	public void setAudioId(int audioId) {
		this.audioId = audioId;
	}

	/**
	 * Missing keys become 0 or an empty string. The argument lists are left untouched, so a refill
	 * keeps any arguments already added.
	 */
	public void fillThis(JSONObject jsonObject) {
		this.bickerMid = jsonObject.optInt("pid");
		this.bickerTitle = jsonObject.optString("title");
		this.positiveCon = jsonObject.optString("positiveSide");
		this.postiveLandCount = jsonObject.optInt("positiveSideLaud");
		this.postiveCount = jsonObject.optInt("positiveSideVotes");
		this.opposeCon = jsonObject.optString("negativeSide");
		this.opposeCount = jsonObject.optInt("negativeSideVotes");
		this.opposeLandCount = jsonObject.optInt("negativeSideLaud");
		// The total is stored as read from "votes" and is not computed from the per-side votes, so
		// it need not equal their sum.
		this.voteCount = jsonObject.optInt("votes");
		this.audioId = jsonObject.optInt("audioTitle");
	}
	 
}
