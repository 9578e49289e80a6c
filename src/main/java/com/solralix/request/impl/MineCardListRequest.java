/*
 * Reads the user's card list from the "data" array, turning each object entry into a CardInfo via
 * parseContentValue.
 */
package com.solralix.request.impl;

import com.solralix.entity.CardInfo;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineCardListRequest extends BaseJsonRequest {

	/**
	 * Shared by parse and fillCard and never cleared, so every parse call or direct fillCard call
	 * appends to it.
	 */
	private ArrayList<CardInfo> cardInfos = new ArrayList<CardInfo>();
	
	public ArrayList<CardInfo> getCardInfos() {
		return cardInfos;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject!=null) {
			JSONArray cardArray = availableJsonObject.optJSONArray("data");
			if (cardArray!=null&&cardArray.length()>0) {
				for (int i = 0; i < cardArray.length(); i++) {
					JSONObject cardObject = cardArray.optJSONObject(i);
					fillCard(cardObject);
				}
			}
		}
	}
	
	 /**
	  * Public, so callers can add a single card object outside parse; null input is ignored.
	  */
	 public void fillCard(JSONObject cardObject){
		 if (cardObject!=null) {
			CardInfo cardInfo = new CardInfo();
			cardInfo.parseContentValue(cardObject);
			cardInfos.add(cardInfo);
		}
		 
	 }

}
