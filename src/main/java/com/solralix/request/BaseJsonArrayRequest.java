package com.solralix.request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser of an API answer whose attachment is an array:
 * {"status":200,"message":"...","attachment":[...]}; status stays 0 when no answer was parsed.
 */
public abstract class BaseJsonArrayRequest {

	protected int status;

	protected String message;

	protected JSONArray availableJsonArray;

	public abstract void parse(JSONObject json);

	protected void parseBaseConstructure(JSONObject json) {
		// optInt gives 0 for a missing or non-numeric status, which is the same value as when no
		// answer was parsed.
		status = json.optInt("status");
		message = json.optString("message");
		// This is null when "attachment" is missing or is not an array.
		availableJsonArray = json.optJSONArray("attachment");
	}

	public int getStatus() {
		return status;
	}

	public JSONArray getAvailableJsonArray() {
		return availableJsonArray;
	}
}
