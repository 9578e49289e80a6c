/*
 * Builds the ranking as StrongUser objects from the attachment's "data" array, keeping the array's
 * order, each filled by StrongUser.fillThis after parseBaseConstructure has set
 * availableJsonObject.
 */
package com.solralix.request.impl;

import com.solralix.entity.StrongUser;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a domain's debater ranking ("data"), best first.
 */
public class BickerTopListRequest extends BaseJsonRequest {

	/**
	 * Empty, not null, when the answer has no attachment or no "data"; parse adds to it.
	 */
	private ArrayList<StrongUser> strongUsers = new ArrayList<StrongUser>();

	public ArrayList<StrongUser> getStrongUsers() {
		return strongUsers;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject != null) {
			JSONArray userArray = availableJsonObject.optJSONArray("data");
			if (userArray != null && userArray.length() > 0) {
				for (int i = 0; i < userArray.length(); i++) {
					JSONObject userObject = userArray.optJSONObject(i);
					// Entries that are not JSON objects are dropped, so list positions can differ
					// from array positions.
					if (userObject != null) {
						StrongUser user = new StrongUser();
						user.fillThis(userObject);
						strongUsers.add(user);
					}
				}
			}
		}
	}

}
