/*
 * Builds a list of StrongUser records from the "data" array of a response, using the general
 * fillThis method for each object entry.
 */
package com.solralix.request.impl;

import com.solralix.entity.StrongUser;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrongUserRequest extends BaseJsonRequest {
	
	/**
	 * Only appended to; the list stays empty when the response has no data array or the array
	 * holds no objects.
	 */
	private ArrayList<StrongUser> strongUsers = new ArrayList<StrongUser>();
	

	public ArrayList<StrongUser> getStrongUsers() {
		return strongUsers;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject!=null) {
			JSONArray strongArray = availableJsonObject.optJSONArray("data");
			if (strongArray!=null&&strongArray.length()>0) {
				for (int i = 0; i < strongArray.length(); i++) {
					JSONObject strongObject = strongArray.optJSONObject(i);
					if (strongObject!=null) {
						StrongUser user = new StrongUser();
						user.fillThis(strongObject);
						strongUsers.add(user);
					}
				}
			}
		}
	}

}
