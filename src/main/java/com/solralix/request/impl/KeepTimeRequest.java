/*
 * Collects StrongUser records from the "data" array of a response, filling each one through
 * fillKeepUser rather than the general fill method.
 */
package com.solralix.request.impl;

import com.solralix.entity.StrongUser;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeepTimeRequest extends BaseJsonRequest {

	/**
	 * Created once with the request and only appended to, so the getter returns an empty list when
	 * the response has no usable data.
	 */
	private ArrayList<StrongUser> keepTimeUsers = new ArrayList<StrongUser>();
	
	public ArrayList<StrongUser> getKeepTimeUsers() {
		return keepTimeUsers;
	}

	
	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject!=null) {
			JSONArray keepArray = availableJsonObject.optJSONArray("data");
			if (keepArray!=null&&keepArray.length()>0) {
				for (int i = 0; i < keepArray.length(); i++) {
					JSONObject keepObject = keepArray.optJSONObject(i);
					// Array entries that are not JSON objects are skipped instead of producing
					// empty users.
					if (keepObject!=null) {
						StrongUser user = new StrongUser();
						user.fillKeepUser(keepObject);
						keepTimeUsers.add(user);
					}
				}
			}
		}
		
	}

}
