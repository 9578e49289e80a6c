/*
 * Holds a named place with longitude and latitude, which fillThis fills from a JSON object.
 */
package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Area implements Serializable {
	private String name;
	private double logintude;
	private double latitude;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getLogintude() {
		return logintude;
	}
	public void setLogintude(double logintude) {
		this.logintude = logintude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}



	/**
	 * The name comes from the "address" key. optDouble yields NaN for a missing or non-numeric
	 * key, so either coordinate can be NaN, while optString yields an empty string.
	 */
	public void fillThis(JSONObject json) {
		this.name = json.optString("address");
		this.logintude = json.optDouble("logintude");
		this.latitude = json.optDouble("latitude");
	}



}
