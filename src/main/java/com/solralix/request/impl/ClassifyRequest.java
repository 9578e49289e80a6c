/*
 * Turns a server answer into ClassifyInfo objects. The shared base parse runs first. Then each
 * object in the "data" array is filled and appended to the list that getClassifyInfos returns as
 * is.
 */
package com.solralix.request.impl;

import com.solralix.entity.ClassifyInfo;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the domain categories ("data") in server order.
 */
public class ClassifyRequest extends BaseJsonRequest {

	/**
	 * Only appended to and never cleared, so a second parse call adds to the entries from the
	 * first.
	 */
	private ArrayList<ClassifyInfo> classifyInfos = new ArrayList<ClassifyInfo>();

	public ArrayList<ClassifyInfo> getClassifyInfos() {
		return classifyInfos;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		// With no usable body the list simply stays empty.
		if (availableJsonObject != null) {
			JSONArray classifyArray = availableJsonObject.optJSONArray("data");
			if (classifyArray != null && classifyArray.length() > 0) {
				for (int i = 0; i < classifyArray.length(); i++) {
					JSONObject classifyObject = classifyArray.optJSONObject(i);
					if (classifyObject != null) {
						ClassifyInfo classifyInfo = new ClassifyInfo();
						classifyInfo.fillThis(classifyObject);
						classifyInfos.add(classifyInfo);
					}
				}
			}
		}
	}

}
