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
 * Parses a page of dubbed-GIF cards. Like the voice list, the domain ("homeland") and its planet
 * ("planet") are shared by all cards, and the pinned cards ("tops", topStatus 1) come before the
 * page ("data").
 */
public class GifCardListRequest extends BaseJsonRequest {

	private ArrayList<CardInfo> gifCards = new ArrayList<CardInfo>();

	public ArrayList<CardInfo> getGifCards() {
		return gifCards;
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
					JSONObject cardObject = topArray.optJSONObject(i);
					if (cardObject != null) {
						CardInfo cardInfo = new CardInfo();
						cardInfo.fillGifCard(cardObject);
						setMediaId(cardInfo);
						cardInfo.setDomainInfo(domainInfo);
						cardInfo.setTopStatus(1);
						gifCards.add(cardInfo);
					}
				}
			}

			JSONArray cardArray = availableJsonObject.optJSONArray("data");
			if (cardArray != null && cardArray.length() > 0) {
				for (int i = 0; i < cardArray.length(); i++) {
					JSONObject cardObject = cardArray.optJSONObject(i);
					if (cardObject != null) {
						CardInfo cardInfo = new CardInfo();
						cardInfo.fillGifCard(cardObject);
						setMediaId(cardInfo);
						cardInfo.setDomainInfo(domainInfo);
						gifCards.add(cardInfo);
					}
				}
			}
		}
	}

	/**
	 * The card's sound is played under the card's id, as CardInfo.parseContentValue does.
	 */
	private void setMediaId(CardInfo cardInfo) {
		if (!TextUtils.isEmpty(cardInfo.getId())) {
			cardInfo.getMediaInfo().setId(Integer.parseInt(cardInfo.getId()));
		}
	}

}
