package com.solralix.request.impl;

import com.solralix.entity.CardInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Parses a page of debate cards, laid out as SharedDomainCardListRequest reads it.
 */
public class BickerListRequest extends SharedDomainCardListRequest {

	public ArrayList<CardInfo> getCardInfos() {
		return cards;
	}

	@Override
	protected void fillCard(CardInfo cardInfo, JSONObject cardObject) {
		// Every card on this list is filled through fillBickerInfo.
		cardInfo.fillBickerInfo(cardObject);
	}

}
