package com.solralix.request.impl;

import com.solralix.entity.CardInfo;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.PlanetInfo;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses one page of a domain's cards (text, picture, article, vote, schedule). The domain itself
 * comes as "homeland" with its planet as "planet"; the pinned cards ("tops", marked topStatus 1)
 * come first, then the page ("data"). A card that names no domain of its own gets the list's
 * domain.
 */
public class CardJsonReqeust extends BaseJsonRequest {

	private ArrayList<CardInfo> datas = new ArrayList<CardInfo>();

	private DomainInfo mDomainInfo = new DomainInfo();

	public ArrayList<CardInfo> getDatas() {
		return datas;
	}

	public DomainInfo getmDomainInfo() {
		return mDomainInfo;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject != null) {
			JSONObject homelandObject = availableJsonObject.optJSONObject("homeland");
			if (homelandObject != null) {
				mDomainInfo.fillThis(homelandObject);
			}
			JSONObject planetObject = availableJsonObject.optJSONObject("planet");
			if (planetObject != null) {
				PlanetInfo planetInfo = new PlanetInfo();
				planetInfo.fillThis(planetObject);
				mDomainInfo.setPlanet(planetInfo);
			}

			// Homeland and planet are read before any card, so a card without a domain of its own
			// receives the domain already filled.
			JSONArray topArray = availableJsonObject.optJSONArray("tops");
			if (topArray != null && topArray.length() > 0) {
				for (int i = 0; i < topArray.length(); i++) {
					// fillCard returns null for an entry that is not an object, and such entries
					// are skipped.
					CardInfo cardInfo = fillCard(topArray.optJSONObject(i));
					if (cardInfo != null) {
						// Pinned cards are marked as pinned here whatever their own JSON says, and
						// they are added ahead of the page.
						cardInfo.setTopStatus(CardInfo.TOP_STATUS_ISTOP);
						datas.add(cardInfo);
					}
				}
			}

			JSONArray cardArray = availableJsonObject.optJSONArray("data");
			if (cardArray != null && cardArray.length() > 0) {
				for (int i = 0; i < cardArray.length(); i++) {
					CardInfo cardInfo = fillCard(cardArray.optJSONObject(i));
					if (cardInfo != null) {
						datas.add(cardInfo);
					}
				}
			}
		}
	}

	private CardInfo fillCard(JSONObject cardObject) {
		if (cardObject == null) {
			return null;
		}
		CardInfo cardInfo = new CardInfo();
		cardInfo.fillThis(cardObject);
		// A domain id of 0 means the card names no domain, so it gets the list's domain instead.
		if (cardInfo.getDomainInfo().getId() == 0) {
			cardInfo.setDomainInfo(mDomainInfo);
		}
		return cardInfo;
	}

}
