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
 * Parses a page of cards of one kind, as the voice list is laid out: the domain ("homeland") and
 * its planet ("planet") are shared by all cards, and the pinned cards ("tops", topStatus 1) come
 * before the page ("data"). Each card's sound is played under the card's id, as
 * CardInfo.parseContentValue does.
 */
public abstract class SharedDomainCardListRequest extends BaseJsonRequest {

	protected final ArrayList<CardInfo> cards = new ArrayList<CardInfo>();

	/**
	 * Fills the card from its JSON object, with the reader of the list's kind.
	 */
	protected abstract void fillCard(CardInfo cardInfo, JSONObject cardObject);

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject != null) {
			// The planet and domain are created even when the answer lacks them, so every card
			// gets a non-null domain, possibly with no fields filled.
			PlanetInfo planetInfo = new PlanetInfo();
			JSONObject planetObject = availableJsonObject.optJSONObject("planet");
			if (planetObject != null) {
				planetInfo.fillVoice(planetObject);
			}
			DomainInfo domainInfo = new DomainInfo();
			JSONObject homelandObject = availableJsonObject.optJSONObject("homeland");
			if (homelandObject != null) {
				domainInfo.fillVoice(homelandObject);
				// The planet is attached only when "homeland" is present; without it the shared
				// domain gets no planet here.
				domainInfo.setPlanet(planetInfo);
			}

			JSONArray topArray = availableJsonObject.optJSONArray("tops");
			if (topArray != null && topArray.length() > 0) {
				for (int i = 0; i < topArray.length(); i++) {
					// One DomainInfo instance is shared by every card of the page, so a change
					// made through one card shows in all of them.
					CardInfo cardInfo = card(topArray.optJSONObject(i), domainInfo);
					if (cardInfo != null) {
						// The pinned mark is set here rather than read from the JSON. These cards
						// are added before "data", so they lead the list.
						cardInfo.setTopStatus(CardInfo.TOP_STATUS_ISTOP);
						cards.add(cardInfo);
					}
				}
			}

			JSONArray cardArray = availableJsonObject.optJSONArray("data");
			if (cardArray != null && cardArray.length() > 0) {
				for (int i = 0; i < cardArray.length(); i++) {
					CardInfo cardInfo = card(cardArray.optJSONObject(i), domainInfo);
					if (cardInfo != null) {
						cards.add(cardInfo);
					}
				}
			}
		}
	}

	private CardInfo card(JSONObject cardObject, DomainInfo domainInfo) {
		if (cardObject == null) {
			return null;
		}
		CardInfo cardInfo = new CardInfo();
		fillCard(cardInfo, cardObject);
		cardInfo.setDomainInfo(domainInfo);
		// A non-empty id must be a decimal integer that fits an int, or parseInt throws. An empty
		// id leaves the media id as it was.
		if (!TextUtils.isEmpty(cardInfo.getId())) {
			cardInfo.getMediaInfo().setId(Integer.parseInt(cardInfo.getId()));
		}
		return cardInfo;
	}

}
