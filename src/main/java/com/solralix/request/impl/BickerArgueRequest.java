/*
 * Builds the list of BickerArgue objects from the attachment's "data" array, each filled by
 * BickerArgue.fillThis in array order; parseBaseConstructure runs first because it sets
 * availableJsonObject.
 */
package com.solralix.request.impl;

import com.solralix.entity.BickerArgue;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a page of one side's spoken arguments ("data") of a debate.
 */
public class BickerArgueRequest extends BaseJsonRequest {

	/**
	 * Stays empty, not null, when the answer lacks an attachment or "data"; parse appends to it.
	 */
	private ArrayList<BickerArgue> argues = new ArrayList<BickerArgue>();

	public ArrayList<BickerArgue> getArgues() {
		return argues;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject != null) {
			JSONArray argueArray = availableJsonObject.optJSONArray("data");
			if (argueArray != null && argueArray.length() > 0) {
				for (int i = 0; i < argueArray.length(); i++) {
					JSONObject argueObject = argueArray.optJSONObject(i);
					// Non-object entries are skipped, so [{...}, 5] yields one argue.
					if (argueObject != null) {
						BickerArgue argue = new BickerArgue();
						argue.fillThis(argueObject);
						argues.add(argue);
					}
				}
			}
		}
	}

}
