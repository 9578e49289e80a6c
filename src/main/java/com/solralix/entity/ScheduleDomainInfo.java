package com.solralix.entity;

import org.json.JSONObject;

/**
 * An event (meeting) domain: a domain with the event's city, cover picture and the current
 * user's enrolment state (0 under review, 10 enrolled, 20 may apply).
 */
public class ScheduleDomainInfo extends DomainInfo {

	private String city;
	private String coverId;
	private int enroll;

	public String getCity() {
		return city;
	}

	/**
	 * The cover picture's mid as text.
	 */
	public String getCoverId() {
		return coverId;
	}

	public int getEnroll() {
		return enroll;
	}

	@Override
	public void fillThis(JSONObject jsonObject) {
		// The base domain fields are read first; these three keys come from the same object.
		super.fillThis(jsonObject);
		city = jsonObject.optString("city");
		// A missing "cover" reads as "", not null.
		coverId = jsonObject.optString("cover");
		enroll = jsonObject.optInt("enroll");
	}
}
