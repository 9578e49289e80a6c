/*
 * Maps the "data" array of a search response to a list of MailCard objects, keeping array order.
 */
package com.solralix.request.impl;

import com.solralix.entity.MailCard;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainSearchRequest extends BaseJsonRequest {
	
	/**
	 * Null until parse sees a "data" array, so getCards returns null for a response without one
	 * and an empty list for an empty array.
	 */
	ArrayList<MailCard> infos;
	
	public ArrayList<MailCard> getCards(){
		
		return infos;
		
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);

		if (availableJsonObject != null) {

			JSONArray jArrData = availableJsonObject.optJSONArray("data");

			if (jArrData != null) {
				// Each parse that finds a data array replaces any earlier result with a new list.
				infos = new ArrayList<MailCard>();
				for (int i = 0; i < jArrData.length(); i++) {
					MailCard card = new MailCard();
					card.fillThis( jArrData.optJSONObject(i));
					infos.add(card);
				}
			}
		}
		
	}

}
