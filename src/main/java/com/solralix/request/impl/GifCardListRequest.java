package com.solralix.request.impl;

import com.solralix.entity.CardInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Parses a page of dubbed-GIF cards, laid out as SharedDomainCardListRequest reads it.
 */
public class GifCardListRequest extends SharedDomainCardListRequest {

	/**
	 * This is the same list the base class fills, so pinned cards come first. It stays empty until
	 * parse has run.
	 */
	public ArrayList<CardInfo> getGifCards() {
		return cards;
	}

	@Override
	protected void fillCard(CardInfo cardInfo, JSONObject cardObject) {
		cardInfo.fillGifCard(cardObject);
	}

}
