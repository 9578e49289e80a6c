/*
 * Parses a profile response into a UserInfo from "data" and a MailCard from "card", filling each
 * one independently.
 */
package com.solralix.request.impl;

import com.solralix.entity.MailCard;
import com.solralix.entity.UserInfo;
import com.solralix.request.BaseJsonRequest;

import org.json.JSONObject;

public class UserInfoRequest extends BaseJsonRequest {
	private UserInfo userInfo = new UserInfo();
	/**
	 * Both results exist before parse, so the getters never return null; a missing section only
	 * leaves its object unfilled.
	 */
	private MailCard card = new MailCard();

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public MailCard getCard() {
		return card;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject!=null&&availableJsonObject.optJSONObject("data")!=null) {
			userInfo.fillThis(availableJsonObject.optJSONObject("data"));
		}
		// Checked separately from data, so the card is filled even when the data object is absent.
		if (availableJsonObject!=null&&availableJsonObject.optJSONObject("card")!=null) {
			card.fillThis(availableJsonObject.optJSONObject("card"));
		}
	}

}
