/*
 * Builds the list of UserInfo objects from the attachment's "data" array, filling each with
 * UserInfo.fillHer in array order once parseBaseConstructure has set availableJsonObject.
 */
package com.solralix.request.impl;

import com.solralix.entity.UserInfo;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a page of the users the current user has blocked ("data").
 */
public class BlackUserRuquest extends BaseJsonRequest {

	/**
	 * Empty, not null, when no attachment or "data" came back; parse appends to it.
	 */
	private ArrayList<UserInfo> blackUsers = new ArrayList<UserInfo>();

	public ArrayList<UserInfo> getBlackUsers() {
		return blackUsers;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject != null) {
			JSONArray userArray = availableJsonObject.optJSONArray("data");
			if (userArray != null && userArray.length() > 0) {
				for (int i = 0; i < userArray.length(); i++) {
					JSONObject userObject = userArray.optJSONObject(i);
					// A null from optJSONObject (an entry that is no object) is skipped rather
					// than added.
					if (userObject != null) {
						UserInfo user = new UserInfo();
						user.fillHer(userObject);
						blackUsers.add(user);
					}
				}
			}
		}
	}

}
