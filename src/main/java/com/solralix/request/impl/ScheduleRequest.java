/*
 * Parses a schedule response into ScheduleInfo objects. One DomainInfo is built from the
 * "homeland" object, and that same instance is attached to every schedule read from the "data"
 * array, so a change to it shows on all of them.
 */
package com.solralix.request.impl;

import com.solralix.entity.DomainInfo;
import com.solralix.entity.ScheduleInfo;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleRequest extends BaseJsonRequest {
	
	private ArrayList<ScheduleInfo> scheduleInfos = new ArrayList<ScheduleInfo>();
	
	
	public ArrayList<ScheduleInfo> getScheduleInfos() {
		return scheduleInfos;
	}
	
	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (json!=null) {
			// Created even when no homeland object exists, so every schedule gets a domain that is
			// non-null but possibly empty.
			DomainInfo domainInfo = new DomainInfo();
			JSONObject domainObject = availableJsonObject.optJSONObject("homeland");
			if (domainObject!=null) {
				domainInfo.fillVoice(domainObject);
			}
			JSONArray dataArray = availableJsonObject.optJSONArray("data");
			if (dataArray!=null&&dataArray.length()>0) {
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject scheObject = dataArray.optJSONObject(i);
					// Entries that are not JSON objects are skipped.
					if (scheObject!=null) {
						ScheduleInfo scheduleInfo = new ScheduleInfo();
						scheduleInfo.fillSchedule(scheObject);
						scheduleInfo.setScheduleDomain(domainInfo);
						scheduleInfos.add(scheduleInfo);
					}
				}
			}
		}
	}

}
