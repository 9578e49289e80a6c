/*
 * Builds the ranking as DomainInfoEx objects, each filled by its own fillThis from one "data"
 * entry after the base parse. The list from getDomainInfoExes keeps the array's order, so index 0
 * is the first entry received.
 */
package com.solralix.request.impl;

import com.solralix.entity.DomainInfoEx;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the hot-domain ranking ("data"), best first, each domain with its rank movement.
 */
public class RankDomainListRequest extends BaseJsonRequest {

	/**
	 * Grows with each parse call and is not cleared between them.
	 */
	private ArrayList<DomainInfoEx> domainInfoExes = new ArrayList<DomainInfoEx>();

	public ArrayList<DomainInfoEx> getDomainInfoExes() {
		return domainInfoExes;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject != null) {
			JSONArray domainArray = availableJsonObject.optJSONArray("data");
			if (domainArray != null && domainArray.length() > 0) {
				for (int i = 0; i < domainArray.length(); i++) {
					JSONObject domainObject = domainArray.optJSONObject(i);
					if (domainObject != null) {
						DomainInfoEx domainInfo = new DomainInfoEx();
						domainInfo.fillThis(domainObject);
						domainInfoExes.add(domainInfo);
					}
				}
			}
		}
	}

}
