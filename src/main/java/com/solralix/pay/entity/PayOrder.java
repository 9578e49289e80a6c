/*
 * Holds what the recharge request needs: pay type, price, quantity and commodity text. The two
 * constants are the pay type values BasePayActivity switches on. isVote starts true, so an order
 * is processed unless setIsVote(false) is called.
 */
package com.solralix.pay.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class PayOrder implements Serializable {

	public static final int TYPE_PAY_ZFB = 1;
	public static final int TYPE_PAY_WX = 2;

	private int payType;
	private double price;
	private int num;
	private String commodityDescr;
	private String commodityName;
	private boolean isVote=true;

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getCommodityDescr() {
		return commodityDescr;
	}

	public void setCommodityDescr(String commodityDescr) {
		this.commodityDescr = commodityDescr;
	}

	public String getCommodityName() {
		return commodityName;
	}

	public void setCommodityName(String commodityName) {
		this.commodityName = commodityName;
	}

	
	public boolean isVote() {
		return isVote;
	}

	
	public void setIsVote(boolean isVote) {
		this.isVote = isVote;
	}

	/**
	 * The opt getters turn a missing body or subject into an empty string and a missing
	 * payment_type into 0, which matches neither pay type constant.
	 */
	public void fillOrderInfo(JSONObject json)
	{
		setCommodityDescr(json.optString("body"));
		setCommodityName(json.optString("subject"));
		setPayType(json.optInt("payment_type"));
	}
}
