/*
 * Turns one JSON response into the list of cards to show. Once the base parse leaves
 * availableJsonObject non-null, the "planet" and "homeland" objects build one DomainInfo that
 * every card shares, and the "tops" and "data" arrays each yield cards. Cards from "tops" get top
 * status 1 and are moved to the front of getVoiceCardInfos.
 */
package com.solralix.request.impl;

import com.solralix.entity.CardInfo;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.PlanetInfo;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceCradRequest extends BaseJsonRequest {

	/**
	 * Holds the final result; parse appends to it and nothing here clears it, so a second parse
	 * call adds to what the first one left.
	 */
	private ArrayList<CardInfo> voiceCardInfos;
	private ArrayList<CardInfo> topsCards;
	
	public VoiceCradRequest() {
		super();
		voiceCardInfos = new ArrayList<CardInfo>();
		topsCards = new ArrayList<CardInfo>();
	}

	public ArrayList<CardInfo> getVoiceCardInfos() {
		return voiceCardInfos;
	}

	@Override
	public void parse(JSONObject obj) {
		 
		parseBaseConstructure(obj);
		if (availableJsonObject!=null) {
			
			PlanetInfo planetInfo=new PlanetInfo();
			JSONObject planetObject = availableJsonObject.optJSONObject("planet");
			
			if (planetObject!=null) {
				planetInfo.fillVoice(planetObject);
			}
			JSONObject homelandObjcet=availableJsonObject.optJSONObject("homeland");

			// Stays empty, with no planet attached, when "homeland" is absent, but still goes onto
			// every card.
			DomainInfo domainInfo=new DomainInfo();
			if (homelandObjcet!=null) {
				domainInfo.fillVoice(homelandObjcet);
				domainInfo.setPlanet(planetInfo);
			}
			
			JSONArray topArray=availableJsonObject.optJSONArray("tops");
			if (topArray!=null&&topArray.length()>0) {
				
				for (int i = 0; i < topArray.length(); i++) {
					
					JSONObject voiceObject=topArray.optJSONObject(i);
					CardInfo cardInfo=new CardInfo();
					cardInfo.fillVoiceThis(voiceObject);
					cardInfo.setDomainInfo(domainInfo);
					cardInfo.setTopStatus(1);
					topsCards.add(cardInfo);
				}
			}
			
			JSONArray voiceArray=availableJsonObject.optJSONArray("data");
			if (voiceArray!=null&&voiceArray.length()>0) {
				
				for (int i = 0; i < voiceArray.length(); i++) {
					
					JSONObject voiceObject=voiceArray.optJSONObject(i);
					CardInfo cardInfo=new CardInfo();
					cardInfo.fillVoiceThis(voiceObject);
					cardInfo.setDomainInfo(domainInfo);
					voiceCardInfos.add(cardInfo);
				}
			}
			
			// top cards go in front of the regular ones
			if (topsCards.size()>0) {
				
				// Example: 2 tops and 3 data items give 5 cards, with the tops at indexes 0 and 1
				// in their array order.
				voiceCardInfos.addAll(0, topsCards);
			}
		}
	}
}
