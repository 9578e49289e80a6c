package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One of the icons offered for a new domain.
 */
public class PlanetLogos implements Serializable {

	private int mediaId;

	/**
	 * The icon picture's mid.
	 */
	public int getMediaId() {
		return mediaId;
	}

	public void fillThis(JSONObject jsonObject) {
		// A missing or non-numeric "mediaId" reads as 0.
		mediaId = jsonObject.optInt("mediaId");
	}
}
