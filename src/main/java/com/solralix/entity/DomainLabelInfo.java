/*
 * Holds a label's id, icon, status and name, filled either from JSON by fillThis or from a Parcel
 * by the protected constructor.
 */
package com.solralix.entity;

import android.os.Parcel;

import java.io.Serializable;

import org.json.JSONObject;

public class DomainLabelInfo implements Serializable {

	private int id;
 	private int icon;
	private int status;
	private String name;
	
	
	
	public DomainLabelInfo() {
	}

	public int getId() {
		return id;
	}
	public int getIcon() {
		return icon;
	}
	public int getStatus() {
		return status;
	}
	public String getName() {
		return name;
	}

	/**
	 * Missing keys give 0 for the ints and "" for name.
	 */
	public void fillThis(JSONObject jsonObject) {
		id = jsonObject.optInt("id");
		icon = jsonObject.optInt("icon");
		status = jsonObject.optInt("status");
		name = jsonObject.optString("name");
	}
	
	

	/**
	 * Reads id, icon, status and name in that fixed order, so whatever wrote the Parcel must have
	 * used the same order and types.
	 */
	protected DomainLabelInfo(Parcel in) {
		id = in.readInt();
		icon = in.readInt();
		status = in.readInt();
		name = in.readString();
	}
}
