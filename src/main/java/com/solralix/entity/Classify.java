package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An event category tab. Its type and value are passed on as text to the list of the category's
 * events.
 */
public class Classify implements Serializable {

	private String name;
	private String icon;
	private String type;
	private String classifyValue;

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getType() {
		return type;
	}

	public String getClassifyValue() {
		return classifyValue;
	}

	public void fillThis(JSONObject jsonObject) {
		// optString gives "" for a missing key, so after fillThis no field is null.
		name = jsonObject.optString("name");
		icon = jsonObject.optString("icon");
		type = jsonObject.optString("type");
		classifyValue = jsonObject.optString("classifyValue");
	}
}
