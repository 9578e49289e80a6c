/*
 * Parses another user's profile response into one UserInfo, adding the follow status and, when
 * present, a MailCard.
 */
package com.solralix.request.impl;

import com.solralix.entity.MailCard;
import com.solralix.entity.UserInfo;
import com.solralix.request.BaseJsonRequest;

import org.json.JSONObject;

public class HerUserinfoRequest extends BaseJsonRequest {
	private UserInfo herUserInfo = new UserInfo();

	public UserInfo getHerUserInfo() {
		return herUserInfo;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		// Nothing is filled unless a "data" object exists, so a response without it leaves
		// herUserInfo as a blank new instance.
		if (availableJsonObject!=null&&availableJsonObject.optJSONObject("data")!=null) {
			// optInt yields 0 when followStatus is absent.
			herUserInfo.setFollowStatus(availableJsonObject.optInt("followStatus"));
			herUserInfo.fillHer(availableJsonObject.optJSONObject("data"));
			JSONObject cardJsonObject = availableJsonObject.optJSONObject("card");
			if (cardJsonObject!=null) {
				MailCard mailCard = new MailCard();
				mailCard.fillThis(cardJsonObject);
				herUserInfo.setCard(mailCard);
			}
			
		}
	}

}
