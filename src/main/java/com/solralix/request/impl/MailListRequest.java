/*
 * Converts the "data" array of a response into a list of MailInfo objects, one per array entry, in
 * array order.
 */
package com.solralix.request.impl;

import com.solralix.entity.MailInfo;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailListRequest extends BaseJsonRequest {
	/**
	 * Stays null until parse finds a "data" array; an empty array gives an empty list, so callers
	 * can tell the two cases apart.
	 */
	private List<MailInfo> mails;

	
	

	public List<MailInfo> getMails() {
		return mails;
	}




	@Override
	public void parse(JSONObject json) {

		parseBaseConstructure(json);
		
		if (availableJsonObject != null) {

			JSONArray jArrData = availableJsonObject.optJSONArray("data");

			if (jArrData != null) {
				mails = new ArrayList<MailInfo>();
				for (int i = 0; i < jArrData.length(); i++) {
					MailInfo info = new MailInfo();
					// Non-object entries reach fillThis as null and still add a MailInfo.
					info.fillThis(jArrData.optJSONObject(i));
					mails.add(info);
				}
			}
		}
	}

}
