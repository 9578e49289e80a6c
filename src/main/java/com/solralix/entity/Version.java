package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The update check's answer. Status 2 offers an update and 3 requires it; anything else means
 * the installed version is current.
 */
public class Version implements Serializable {

	private int status;
	private String version;
	private String url;
	private String descrp;

	public int getStatus() {
		return status;
	}

	/**
	 * The name of the newest version.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Where the newest package is downloaded from.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * What the update brings, shown in the prompt.
	 */
	public String getDescrp() {
		return descrp;
	}

	public void fillThis(JSONObject jsonObject) {
		// A missing status reads as 0, which counts as current; a missing version or url reads as
		// "".
		status = jsonObject.optInt("status");
		version = jsonObject.optString("version");
		url = jsonObject.optString("url");
		descrp = jsonObject.optString("descrp");
	}
}
