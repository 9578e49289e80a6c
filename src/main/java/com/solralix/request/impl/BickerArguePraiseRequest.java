package com.solralix.request.impl;

import com.solralix.entity.BickerArgue;
import com.solralix.entity.BickerInfo;
import com.solralix.request.BaseJsonRequest;

import org.json.JSONObject;

/**
 * Parses the answer to a laud on an argument: the argument with its new laud count ("data") and
 * the debate's new totals ("house8", as the debate itself is read). getBicker is null when the
 * answer carries no debate.
 */
public class BickerArguePraiseRequest extends BaseJsonRequest {

	private BickerInfo bicker;

	/**
	 * The argue is created up front, so getArgue never returns null. It stays unfilled when the
	 * answer has no "data".
	 */
	private BickerArgue argue = new BickerArgue();

	public BickerInfo getBicker() {
		return bicker;
	}

	public BickerArgue getArgue() {
		return argue;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		// Fields are read whatever the status is, as long as an attachment is present.
		if (availableJsonObject != null) {
			JSONObject argueObject = availableJsonObject.optJSONObject("data");
			if (argueObject != null) {
				argue.fillThis(argueObject);
			}
			JSONObject bickerObject = availableJsonObject.optJSONObject("house8");
			if (bickerObject != null) {
				bicker = new BickerInfo();
				bicker.fillThis(bickerObject);
			}
		}
	}

}
