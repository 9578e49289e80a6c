package com.solralix.request;

import org.json.JSONObject;

/**
 * Parser of one API answer. AQuery hands the answer's JSON to parse(JSONObject) and then passes
 * this object to the call's callback. The answer is the envelope
 * {"status":200,"message":"...","attachment":{...}}; status stays 0 when no answer was parsed.
 */
public abstract class BaseJsonRequest {

	protected int status;

	protected String message;

	protected JSONObject availableJsonObject;

	public abstract void parse(JSONObject json);

	protected void parseBaseConstructure(JSONObject json) {
		// optInt gives 0 for a missing or non-numeric status, which is the same value as when no
		// answer was parsed.
		status = json.optInt("status");
		message = json.optString("message");
		// This is null when "attachment" is missing or is not an object, so subclasses check it
		// before reading from it.
		availableJsonObject = json.optJSONObject("attachment");
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public JSONObject getAvailableJsonObject() {
		return availableJsonObject;
	}
}
