/*
 * Reads a domain list answer. After the base parse, each object in "data" becomes a DomainInfo
 * filled from it and is added in turn to the list returned by getDomainInfos.
 */
package com.solralix.request.impl;

import com.solralix.entity.DomainInfo;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a page of domains ("data") in server order. Pinned domains are handled by the callers.
 */
public class DomainRequest extends BaseJsonRequest {

	private ArrayList<DomainInfo> domainInfos = new ArrayList<DomainInfo>();

	public ArrayList<DomainInfo> getDomainInfos() {
		return domainInfos;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject != null) {
			JSONArray domainArray = availableJsonObject.optJSONArray("data");
			if (domainArray != null && domainArray.length() > 0) {
				for (int i = 0; i < domainArray.length(); i++) {
					JSONObject domainObject = domainArray.optJSONObject(i);
					// Entries that are not JSON objects are skipped, so the list can be shorter
					// than the array.
					if (domainObject != null) {
						DomainInfo domainInfo = new DomainInfo();
						domainInfo.fillThis(domainObject);
						domainInfos.add(domainInfo);
					}
				}
			}
		}
	}

}
