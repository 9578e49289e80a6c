package com.solralix.request.impl;

import com.solralix.entity.CardInfo;
import com.solralix.request.BaseJsonRequest;

import org.json.JSONObject;

/**
 * Parses a single card ("data"), of any planet type, the way the card's own "planetType" says.
 */
public class CardDetialRequest extends BaseJsonRequest {

	/**
	 * getCardInfo never returns null. Without a "data" object, it is an unfilled CardInfo.
	 */
	private CardInfo cardInfo = new CardInfo();

	public CardInfo getCardInfo() {
		return cardInfo;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject != null) {
			JSONObject cardObject = availableJsonObject.optJSONObject("data");
			if (cardObject != null) {
				// parseCardValue is used here, unlike the list parsers, which call a fill method
				// for one fixed card kind.
				cardInfo.parseCardValue(cardObject);
			}
		}
	}

}
