package com.solralix.pay.entity;

import org.json.JSONObject;

/**
 * The Alipay order the server prepared for a recharge, with the fields AliPayTool signs into the
 * order string. The keys are Alipay's own parameter names.
 */
public class PayAliOrder {

	private String partner;
	private String sellerId;
	private String payOrderId;
	private String commodityName;
	private String commodityDescr;
	private String totalPrice;
	private String notifyUrl;

	public String getPartner() {
		return partner;
	}

	public String getSellerId() {
		return sellerId;
	}

	/**
	 * The merchant's order number (out_trade_no).
	 */
	public String getPayOrderId() {
		return payOrderId;
	}

	public String getCommodityName() {
		return commodityName;
	}

	public String getCommodityDescr() {
		return commodityDescr;
	}

	/**
	 * The amount in yuan, as text (e.g. "0.01").
	 */
	public String getTotalPrice() {
		return totalPrice;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	/**
	 * optString gives "" for a missing key, so every field is non-null after this call and null
	 * before it. An absent key reads the same as an empty value.
	 */
	public void fillAliOrder(JSONObject json) {
		partner = json.optString("partner");
		sellerId = json.optString("seller_id");
		payOrderId = json.optString("out_trade_no");
		commodityName = json.optString("subject");
		commodityDescr = json.optString("body");
		totalPrice = json.optString("total_fee");
		notifyUrl = json.optString("notify_url");
	}
}
