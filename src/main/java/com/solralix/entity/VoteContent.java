/*
 * One vote option parsed from JSON by fillThis; VoteInfo.fillThis creates one of these for each
 * element of its "voteOptionModels" array.
 */
package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class VoteContent implements Serializable {
	private String id;
	private String houseId;
	private boolean hasVote;
	private String content;
	private PictureInfo pictureInfo;
	private int voteCount;
	private double createTime;
	private int percent;

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getPercent() {
		return percent;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHouseId() {
		return houseId;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public boolean isHasVote() {
		return hasVote;
	}

	public void setHasVote(boolean hasVote) {
		this.hasVote = hasVote;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public PictureInfo getPictureInfo() {
		return pictureInfo;
	}

	public void setPictureInfo(PictureInfo pictureInfo) {
		this.pictureInfo = pictureInfo;
	}

	public int getVoteCount() {
		return voteCount;
	}

	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

	public double getCreateTime() {
		return createTime;
	}

	public void setCreateTime(double createTime) {
		this.createTime = createTime;
	}

	/**
	 * json must be non-null; a missing createTime becomes NaN through optDouble.
	 */
	public void fillThis(JSONObject json) {
		id = json.optString("id");
		houseId = json.optString("houseId");
		// Any nonzero value counts as voted, so 2 gives true, as does 1.
		int haseVote = json.optInt("hasVote");
		if (haseVote == 0) {
			hasVote = false;
		} else {
			hasVote = true;
		}
		content = json.optString("content");
		percent = json.optInt("percent");
		JSONObject jsonObject = json.optJSONObject("picture");
		// A fresh PictureInfo is always assigned, so getPictureInfo is non-null after this call
		// even when "picture" is absent; it is only filled when that object exists.
		pictureInfo = new PictureInfo();
		if ((jsonObject != null)
				&& !"null".equals(jsonObject.toString())
				&& !"".equals(jsonObject.toString())) {
			pictureInfo.fillThis(jsonObject);
		}
		voteCount = json.optInt("voteCount");
		createTime = json.optDouble("createTime");
	}

}
