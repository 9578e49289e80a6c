/*
 * One answer entry with its author: fillThis reads the scalar fields and fills the embedded
 * UserInfo in place from "userModel".
 */
package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class GuessCardAnswer implements Serializable {

	private int id,status;
	
	private String content;
	
	private long createTime;
	
	/**
	 * Created eagerly so fillThis can fill it; if "userModel" is absent it keeps its earlier
	 * state.
	 */
	private UserInfo userInfo = new UserInfo();

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getStatus() {
		return status;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void fillThis(JSONObject jsonObject) {
		id = jsonObject.optInt("id");
		content = jsonObject.optString("content");
		status = jsonObject.optInt("status");
		createTime = jsonObject.optLong("createTime");
		JSONObject userJsonObject = jsonObject.optJSONObject("userModel");
		if(userJsonObject != null){
			userInfo.fillThis(userJsonObject);
		}
	}

}
