/*
 * Turns the "data" array of a response into ScheduleDomainInfo objects. Each entry goes through
 * the private fillDomain helper, which drops entries that are not JSON objects.
 */
package com.solralix.request.impl;

import com.solralix.entity.ScheduleDomainInfo;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleDomainInfoRequest extends BaseJsonRequest {
	
	/**
	 * Created with the request and only appended to; an absent or empty data array leaves it
	 * empty.
	 */
	private ArrayList<ScheduleDomainInfo> domainInfos = new ArrayList<ScheduleDomainInfo>();
	
	public ArrayList<ScheduleDomainInfo> getDomainInfos() {
		return domainInfos;
	}

	

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject!=null) {
			JSONArray domainArray = availableJsonObject.optJSONArray("data");
			if (domainArray!=null&&domainArray.length()>0) {
				for (int i = 0; i < domainArray.length(); i++) {
					JSONObject domainObject = domainArray.optJSONObject(i);
					fillDomain(domainObject);
				}
			}
		}
	}
	
	/**
	 * The null check sits here rather than in the loop, so parse can pass optJSONObject results
	 * straight through.
	 */
	private void fillDomain(JSONObject domainObject){
		if (domainObject!=null) {
			ScheduleDomainInfo  domainInfo = new ScheduleDomainInfo();
			domainInfo.fillThis(domainObject);
			domainInfos.add(domainInfo);
		}
	}

}
