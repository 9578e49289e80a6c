package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A planet, the kind of a domain (text, picture, voice, video, sign-in and so on), identified by
 * its planetType.
 */
public class PlanetInfo implements Serializable {

	private int planetType;
	private String planetName;
	/**
	 * planetMid and planetSmallIcon come from "icon" and "smallIcon" and are 0 when those keys are
	 * missing.
	 */
	private int planetMid;
	private int planetSmallIcon;

	public int getPlanetType() {
		return planetType;
	}

	public String getPlanetName() {
		return planetName;
	}

	/**
	 * The planet's picture mid.
	 */
	public int getPlanetMid() {
		return planetMid;
	}

	/**
	 * The mid of the small sign drawn beside a domain of this planet.
	 */
	public int getPlanetSmallIcon() {
		return planetSmallIcon;
	}

	/**
	 * Reads a planet of the planet list and of a domain's "planetModel".
	 */
	public void fillThis(JSONObject jsonObject) {
		planetType = jsonObject.optInt("planetType");
		planetName = jsonObject.optString("name");
		planetMid = jsonObject.optInt("icon");
		planetSmallIcon = jsonObject.optInt("smallIcon");
	}

	/**
	 * Reads the "planet"/"planetModel" object that heads a card list; it has the same shape as a
	 * planet of the planet list.
	 */
	public void fillVoice(JSONObject jsonObject) {
		// Both shapes are read by one set of keys, so a key changed in fillThis changes here too.
		fillThis(jsonObject);
	}
}
