/*
 * Extracts a payment order from a response whose "prepay" field holds JSON text. The payType given
 * to the constructor selects the result: 1 fills the PayAliOrder read by getAliOrder, and 2 fills
 * the PayWXOrder read by getWxOrder.
 */
package com.solralix.request.impl;

import com.solralix.pay.entity.PayAliOrder;
import com.solralix.pay.entity.PayWXOrder;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderRequest extends BaseJsonRequest {

	private PayAliOrder aliOrder;

	private PayWXOrder wxOrder;

	public PayAliOrder getAliOrder() {
		return aliOrder;
	}

	public PayWXOrder getWxOrder() {
		return wxOrder;
	}

	/**
	 * Any value other than 1 or 2 leaves both orders null after parse.
	 */
	private int payType;

	public PayOrderRequest(int payType) {
		this.payType = payType;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		if (availableJsonObject != null) {
			// The prepay value arrives as a string, not a nested object, so it is parsed a second
			// time below; optString gives an empty string when it is missing.
			String prepayStr = availableJsonObject.optString("prepay");
			if (!Utils.IsEmptyOrNullString(prepayStr)) {
				try {
					JSONObject preJson = new JSONObject(prepayStr);
					switch (payType) {
					case 1:
						aliOrder = new PayAliOrder();
						aliOrder.fillAliOrder(preJson);
						break;
					case 2:
						wxOrder = new PayWXOrder();
						wxOrder.fillWXOrder(preJson);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
