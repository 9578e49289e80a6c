/*
 * Turns a guess-card response into a list of CardInfo objects. After the inherited
 * parseBaseConstructure runs, parse reads one planet object and one homeland object, links the
 * planet into a single DomainInfo, and attaches that same DomainInfo instance to every card.
 * Entries from "tops" get top status 1 and go to the front of cardInfos, followed by entries from
 * "data" in array order.
 */
package com.solralix.request.impl;

import com.solralix.entity.CardInfo;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.PlanetInfo;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessCardRequest  extends BaseJsonRequest{
	/**
	 * Only parse adds to this list and nothing clears it, so parsing twice adds a second batch to
	 * the same list.
	 */
	private ArrayList<CardInfo> cardInfos = new ArrayList<CardInfo>();
	
	public ArrayList<CardInfo> getCardInfos() {
		return cardInfos;
	}



	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject!=null) {
			
			PlanetInfo planetInfo = new PlanetInfo();
			JSONObject planetObject = availableJsonObject.optJSONObject("planetModel");
			if (planetObject!=null) {
				planetInfo.fillVoice(planetObject);
			}
			
			JSONObject homelandObjcet = availableJsonObject.optJSONObject("homelandModel");
			DomainInfo domainInfo = new DomainInfo();
			
			if (homelandObjcet!=null) {
				domainInfo.fillVoice(homelandObjcet);
				// The planet is attached only when a homeland object exists; otherwise the shared
				// DomainInfo stays empty and carries no planet.
				domainInfo.setPlanet(planetInfo);
			}
			
			JSONArray topArray = availableJsonObject.optJSONArray("tops");
			
			ArrayList<CardInfo> topsCards = new ArrayList<CardInfo>();
			if (topArray!=null&&topArray.length()>0) {
				for (int i = 0; i < topArray.length(); i++) {
					JSONObject  voiceObject= topArray.optJSONObject(i);
					CardInfo cardInfo = new CardInfo();
					cardInfo.fillGuessInfo(voiceObject);
					cardInfo.setTopStatus(1);
					cardInfo.setDomainInfo(domainInfo);
					topsCards.add(cardInfo);
				}
			}
			
			if (topsCards.size()>0) {
				// Inserting at index 0 keeps top cards ahead of anything already in the list,
				// including cards from an earlier parse.
				cardInfos.addAll(0, topsCards);
			}
			
			JSONArray voiceArray = availableJsonObject.optJSONArray("data");
			if (voiceArray!=null&&voiceArray.length()>0) {
				for (int i = 0; i < voiceArray.length(); i++) {
					JSONObject  voiceObject= voiceArray.optJSONObject(i);
					CardInfo cardInfo = new CardInfo();
					cardInfo.fillGuessInfo(voiceObject);
					cardInfo.setDomainInfo(domainInfo);
					cardInfos.add(cardInfo);
					
				}
			}
			
			
			
			
		}
	}

}
