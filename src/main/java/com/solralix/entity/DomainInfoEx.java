/*
 * Extends the domain record with ranking data: fillThis runs the parent fill first and then reads
 * three extra keys. fillVoice is inherited unchanged, so it never sets these fields.
 */
package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class DomainInfoEx extends DomainInfo implements Serializable{
	public static final int RANK_NONE=0;
	public static final int RANK_UP=1;
	public static final int RANK_DOWN=2;
	/**
	 * Each of these is 0 when its key is missing from the JSON.
	 */
	private int status,rankingCount,upOrdownCount;
	
	
	@Override
	public void fillThis(JSONObject jsonObject) {
		super.fillThis(jsonObject);
		rankingCount = jsonObject.optInt("rankingCount");
		status = jsonObject.optInt("status");
		upOrdownCount = jsonObject.optInt("upOrDownCount");
	}
	
	public int getRankingCount() {
		return rankingCount;
	}
	
	public int getStatus() {
		return status;
	}
	
	public int getUpOrdownCount() {
		return upOrdownCount;
	}

}
