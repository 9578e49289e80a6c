package com.solralix.request.impl;

import android.text.TextUtils;

import com.solralix.entity.CardInfo;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.PlanetInfo;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a page of debate cards. The domain ("homeland") and its planet ("planet") are shared by
 * all cards, and the pinned cards ("tops", topStatus 1) come before the page ("data").
 */
public class BickerListRequest extends BaseJsonRequest {

	private ArrayList<CardInfo> cardInfos = new ArrayList<CardInfo>();

	public ArrayList<CardInfo> getCardInfos() {
		return cardInfos;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject != null) {
			PlanetInfo planetInfo = new PlanetInfo();
			JSONObject planetObject = availableJsonObject.optJSONObject("planet");
			if (planetObject != null) {
				planetInfo.fillVoice(planetObject);
			}
			DomainInfo domainInfo = new DomainInfo();
			JSONObject homelandObject = availableJsonObject.optJSONObject("homeland");
			if (homelandObject != null) {
				domainInfo.fillVoice(homelandObject);
				domainInfo.setPlanet(planetInfo);
			}

			JSONArray topArray = availableJsonObject.optJSONArray("tops");
			if (topArray != null && topArray.length() > 0) {
				for (int i = 0; i < topArray.length(); i++) {
					CardInfo cardInfo = fillBicker(topArray.optJSONObject(i), domainInfo);
					if (cardInfo != null) {
						cardInfo.setTopStatus(1);
						cardInfos.add(cardInfo);
					}
				}
			}

			JSONArray cardArray = availableJsonObject.optJSONArray("data");
			if (cardArray != null && cardArray.length() > 0) {
				for (int i = 0; i < cardArray.length(); i++) {
					CardInfo cardInfo = fillBicker(cardArray.optJSONObject(i), domainInfo);
					if (cardInfo != null) {
						cardInfos.add(cardInfo);
					}
				}
			}
		}
	}

	/**
	 * The card's sound is played under the card's id, as CardInfo.parseContentValue does.
	 */
	private CardInfo fillBicker(JSONObject cardObject, DomainInfo domainInfo) {
		if (cardObject == null) {
			return null;
		}
		CardInfo cardInfo = new CardInfo();
		cardInfo.fillBickerInfo(cardObject);
		cardInfo.setDomainInfo(domainInfo);
		if (!TextUtils.isEmpty(cardInfo.getId())) {
			cardInfo.getMediaInfo().setId(Integer.parseInt(cardInfo.getId()));
		}
		return cardInfo;
	}

}
