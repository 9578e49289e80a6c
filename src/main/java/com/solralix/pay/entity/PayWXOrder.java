package com.solralix.pay.entity;

import org.json.JSONObject;

/**
 * The WeChat Pay request the server prepared and signed for a recharge, plus the merchant's order
 * number the result is reported under. The keys are WeChat's own parameter names.
 */
public class PayWXOrder {

	private String appId;
	private String partnerId;
	private String prepayId;
	private String packageValue;
	private String nonceStr;
	private String timeStamp;
	private String sign;
	private String orderId;

	public String getAppId() {
		return appId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getSign() {
		return sign;
	}

	public String getOrderId() {
		return orderId;
	}

	/**
	 * optString gives "" for a missing key, so each field is non-null after this call and null
	 * before it.
	 */
	public void fillWXOrder(JSONObject json) {
		appId = json.optString("appid");
		partnerId = json.optString("partnerid");
		prepayId = json.optString("prepayid");
		// The key is "package", which is a Java keyword, so the field is named packageValue.
		packageValue = json.optString("package");
		nonceStr = json.optString("noncestr");
		timeStamp = json.optString("timestamp");
		sign = json.optString("sign");
		orderId = json.optString("out_trade_no");
	}
}
