package com.solralix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A banner (poster). Its type says what a tap opens: 0 a URL, 1 a domain, 2 one card of a domain.
 * The value list holds what that needs: the URL; the domain id; or the domain id and the card id.
 */
public class Placard implements Serializable {

	private String placardMid;
	private int placardType;
	private List<String> placardValue = new ArrayList<String>();
	private int planetType;

	public String getPlacardMid() {
		return placardMid;
	}

	public int getPlacardType() {
		return placardType;
	}

	public List<String> getPlacardValue() {
		return placardValue;
	}

	/**
	 * The planet type of the domain the banner points to; 101 is the community page.
	 */
	public int getPlanetType() {
		return planetType;
	}

	/**
	 * "value" holds the values comma-separated, e.g. "12,345" for a domain id and a card id.
	 */
	public void fillThis(JSONObject jsonObject) {
		placardMid = jsonObject.optString("picture");
		placardType = jsonObject.optInt("type");
		planetType = jsonObject.optInt("planetType");
		// Cleared first, so filling the same banner again replaces the old values instead of
		// adding to them.
		placardValue.clear();
		String value = jsonObject.optString("value");
		// A missing or empty "value" leaves the list empty. "12, 345" becomes "12" and "345" after
		// the trim, and "12," gives only "12".
		if (value.length() > 0) {
			for (String part : value.split(",")) {
				placardValue.add(part.trim());
			}
		}
	}
}
