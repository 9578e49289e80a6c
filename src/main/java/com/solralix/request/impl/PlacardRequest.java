/*
 * Parses a response whose payload is a JSON array, read through BaseJsonArrayRequest, into a list
 * of Placard objects.
 */
package com.solralix.request.impl;

import com.solralix.entity.Placard;
import com.solralix.request.BaseJsonArrayRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class PlacardRequest extends BaseJsonArrayRequest {
	
	/**
	 * Holds Placard items; parse and fillPlacrd only append to it.
	 */
	private ArrayList<Placard> planetInfos = new ArrayList<Placard>();
	
	
	public ArrayList<Placard> getPlanetInfos() {
		return planetInfos;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		// Reads availableJsonArray from the array base class rather than an object field;
		// non-object entries are skipped.
		if (availableJsonArray!=null&&availableJsonArray.length()>0) {
			for (int i = 0; i < availableJsonArray.length(); i++) {
				JSONObject  placrdObject= availableJsonArray.optJSONObject(i);
				if (placrdObject!=null) {
					fillPlacrd(placrdObject);
				}
			}
		}
	}
	
	
	
	/**
	 * Does no null check, so callers outside parse must pass a real object.
	 */
	public void fillPlacrd(JSONObject object){
		Placard placard = new Placard();
		placard.fillThis(object);
		planetInfos.add(placard);
	}

}
