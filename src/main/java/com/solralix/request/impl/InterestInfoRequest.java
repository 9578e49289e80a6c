/*
 * Builds a list of InterestInfo items from the "data" array of a response, passing each entry
 * together with a caller-supplied requestValue.
 */
package com.solralix.request.impl;

import com.solralix.entity.InterestInfo;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterestInfoRequest extends BaseJsonRequest {
	
	private ArrayList<InterestInfo> interestInfos = new ArrayList<InterestInfo>();
	
	/**
	 * Must be set through setRequestValue before parse, because parse hands it to every
	 * InterestInfo; if it is never set it stays 0.
	 */
	private int requestValue;
	
	public ArrayList<InterestInfo> getInterestInfos() {
		
		return interestInfos;
	}
	
	

	public void setRequestValue(int requestValue) {
		this.requestValue = requestValue;
	}



	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject!=null) {
			JSONArray dataArray = availableJsonObject.optJSONArray("data");
			if (dataArray!=null&&dataArray.length()>0) {
				for (int i = 0; i < dataArray.length(); i++) {
					InterestInfo interestInfo = new InterestInfo();
					// optJSONObject returns null for entries that are not JSON objects, and that
					// null is still passed on to fillThis.
					JSONObject domainObject = dataArray.optJSONObject(i);
					interestInfo.fillThis(requestValue, domainObject);
					interestInfos.add(interestInfo);
				}
			}
		}
	}

}
