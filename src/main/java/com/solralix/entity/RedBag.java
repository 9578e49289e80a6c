package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A red packet sent into a chat. Status 10 means it can still be opened; once it is gone the
 * luckiest and the least lucky receivers are shown.
 */
public class RedBag implements Serializable {

	private int id;
	private int redBagStatus;
	/**
	 * All three users exist from the start, so the getters never return null and a missing model
	 * leaves an empty UserInfo.
	 */
	private UserInfo sendUser = new UserInfo();
	private UserInfo maxUser = new UserInfo();
	private UserInfo minUser = new UserInfo();

	public int getId() {
		return id;
	}

	public int getRedBagStatus() {
		return redBagStatus;
	}

	public UserInfo getSendUser() {
		return sendUser;
	}

	public UserInfo getMaxUser() {
		return maxUser;
	}

	public UserInfo getMinUser() {
		return minUser;
	}

	/**
	 * The sender is under "userModel", the receivers of the largest and smallest share under
	 * "maxUserModel" and "minUserModel".
	 */
	public void fillThis(JSONObject jsonObject) {
		id = jsonObject.optInt("id");
		redBagStatus = jsonObject.optInt("status");
		JSONObject sendObject = jsonObject.optJSONObject("userModel");
		// Each model is read only when it is present as an object.
		if (sendObject != null) {
			sendUser.fillHer(sendObject);
		}
		JSONObject maxObject = jsonObject.optJSONObject("maxUserModel");
		if (maxObject != null) {
			maxUser.fillHer(maxObject);
		}
		JSONObject minObject = jsonObject.optJSONObject("minUserModel");
		if (minObject != null) {
			minUser.fillHer(minObject);
		}
	}
}
