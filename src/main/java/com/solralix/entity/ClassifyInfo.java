/*
 * Holds one classification entry decoded from JSON by fillThis, which overwrites every field
 * except the selection flag. The getters and setters then expose the entry, and isSelect carries
 * selection state that the JSON never touches.
 */
package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class ClassifyInfo implements Serializable{
	
	private String name;
	private long createTime;
	private int id, icon, status;
	private int type;
	private int classifyValue;
	/**
	 * Never set by fillThis, so a refill keeps whatever selection the caller last stored.
	 */
	private boolean isSelect;
	
	
	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean select) {
		this.isSelect = select;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setClassifyValue(int classifyValue) {
		this.classifyValue = classifyValue;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getClassifyValue() {
		return classifyValue;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public int getIcon() {
		return icon;
	}

	/**
	 * Missing keys become 0 or "" because the opt methods fall back to defaults, and a key whose
	 * value can't be read as a number also gives 0.
	 */
	public void fillThis(JSONObject jsonObject) {
		name = jsonObject.optString("name");
		id = jsonObject.optInt("id");
		icon = jsonObject.optInt("icon");
		status = jsonObject.optInt("status");
		type = jsonObject.optInt("type");
		classifyValue = jsonObject.optInt("classifyValue");
		createTime = jsonObject.optLong("createTime");
	}

}
