/*
 * Serializable user profile filled from JSON by three methods that map overlapping server keys
 * onto these fields. fillThis also marks the user logged in and derives isFollow from "follow".
 * fillHer does the same mapping but leaves the login and follow flags alone. fillVoiceUser reads
 * id and head as integers, stores them as strings, and also takes device and email. The uid and
 * token getters replace null with "" and write it back, so callers never receive null from them.
 */
package com.solralix.entity;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {
	private String uid;
	private String token;
	private String telphoneNum;
	private String sign;
	private boolean isBindPhone;
	private String name;
	private int gender;// 0unknown,1male,2Fmale
	private String headFace;// head picture download address
	private int orderCount;// order numbers
	public int isLogin = 0;// 0 logout,1 login
	private boolean isFollow;

	/**
	 * Starts at 2, the same value as UNFOLLOW_HER, until a setter changes it.
	 */
	private int followStatus = 2;

	public static int getLogout() {
		return LOGOUT;
	}

	public static int getLogin() {
		return LOGIN;
	}

	private int follow;// 0未关注，1关注
	private double account;

	private String device;

	/**
	 * Null or empty uid is normalised to "" and stored, so this getter mutates the field.
	 */
	public String getUid() {
		if (TextUtils.isEmpty(uid))
			uid = "";
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTelphoneNum() {
		return telphoneNum;
	}

	public void setTelphoneNum(String telphoneNum) {
		this.telphoneNum = telphoneNum;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public int getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	public String getHeadFace() {
		return headFace;
	}

	public void setHeadFace(String headFace) {
		this.headFace = headFace;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isBindPhone() {
		return isBindPhone;
	}

	public void setIsBindPhone(boolean isBindPhone) {
		this.isBindPhone = isBindPhone;
	}

	private int contentCount;

	public void setContentCount(int contentCount) {
		this.contentCount = contentCount;
	}

	public int getContentCount() {
		return contentCount;
	}

	private int domainCount;

	public void setDomainCount(int domainCount) {
		this.domainCount = domainCount;
	}

	public int getDomainCount() {
		return domainCount;
	}

	private int inSideUser;

	/**
	 * Writes the same field as setInSideUser below; the two setters differ only in capitalisation.
	 */
	public void setInsideUser(int insideUser) {
		this.inSideUser = insideUser;
	}

	public int getInSideUser() {
		return inSideUser;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getDevice() {
		return device;
	}

	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setInSideUser(int inSideUser) {
		this.inSideUser = inSideUser;
	}

	public boolean isFollow() {
		return isFollow;
	}
	
	private boolean isRquestTribe;

	public boolean isRquestTribe() {
		return isRquestTribe;
	}

	public void setIsRquestTribe(boolean isRquestTribe) {
		this.isRquestTribe = isRquestTribe;
	}

	public int getFollow() {
		return follow;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

	public void setAccount(double account) {
		this.account = account;
	}

	public double getAccount() {
		return account;
	}

	/**
	 * json must be non-null, since it is dereferenced at once. Missing keys give "" for strings
	 * and 0 for ints, and optDouble yields NaN, so account becomes NaN when "balance" is absent.
	 */
	public void fillThis(JSONObject json) {

		this.uid = json.optString("id");
		this.name = json.optString("nick");
		this.headFace = json.optString("head");
		this.token = json.optString("token");
		this.telphoneNum = json.optString("mobile");
		this.contentCount = json.optInt("houseCount");
		this.domainCount = json.optInt("homelandCount");
		this.inSideUser = json.optInt("isInsideUser");
		this.gender = json.optInt("gender");
		this.sign = json.optString("signature");
		this.follow = json.optInt("follow");
		this.account = json.optDouble("balance");
		// The "null" check covers a JSON null value, which optString returns as the text "null".
		// isBindPhone is only ever set true here, so an earlier true survives a refill without a
		// mobile number.
		if (!TextUtils.isEmpty(telphoneNum) && !telphoneNum.equals("null")) {
			isBindPhone = true;
		}
		isLogin = UserInfo.LOGIN;
		// isFollow is true only for exactly 1; for example, 2 or a missing key gives false.
		int dex = json.optInt("follow");
		if (dex == 1) {
			this.isFollow = true;
		} else {
			this.isFollow = false;
		}
	}

	/**
	 * Unlike fillThis, this leaves isLogin and isFollow as they were.
	 */
	public void fillHer(JSONObject json) {
		this.uid = json.optString("id");
		this.name = json.optString("nick");
		this.headFace = json.optString("head");
		this.token = json.optString("token");
		this.telphoneNum = json.optString("mobile");
		this.contentCount = json.optInt("houseCount");
		this.domainCount = json.optInt("homelandCount");
		this.inSideUser = json.optInt("isInsideUser");
		this.gender = json.optInt("gender");
		this.sign = json.optString("signature");
		this.follow = json.optInt("follow");
		this.account = json.optDouble("balance");
		if (!TextUtils.isEmpty(telphoneNum) && !telphoneNum.equals("null")) {
			isBindPhone = true;
		}
	}

	/**
	 * Only null is replaced; an empty token is returned unchanged.
	 */
	public String getToken() {
		if (token == null) {
			token = "";
		}
		return token;
	}

	private MailCard card;

	public MailCard getCard() {
		return card;
	}

	public void setCard(MailCard card) {
		this.card = card;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getFollowStatus() {
		return followStatus;
	}

	public void setFollowStatus(int followStatus) {
		this.followStatus = followStatus;
	}
	
	public static final int GENDER_UNKONWN=0;
	public static final int GENDER_MALE=1;
	public static final int GENDER_FEMALE=2;
	public static final int LOGOUT = 0;
	public static final int LOGIN = 1;
	public static final int FOLLOR_WAIT=0;
	public static final int FOLLOR_IN=10;
	public static final int AUTH_MANANGER = 1;
	
	
	public static final int FOLLOW_HER=0;
	public static final int FOLLOW_EACHOTHER=1;
	public static final int UNFOLLOW_HER=2;

	/**
	 * Because id and head go through optInt, missing keys become "0" rather than "", so getUid
	 * then returns "0". Token, counts and login state are not touched.
	 */
	public void fillVoiceUser(JSONObject json) {
		this.uid = String.valueOf(json.optInt("id"));
		this.device = json.optString("device");
		this.email = json.optString("email");
		this.gender = json.optInt("gender");
		this.sign = json.optString("signature");
		this.headFace = String.valueOf(json.optInt("head"));
		this.telphoneNum = json.optString("mobile");
		this.follow = json.optInt("follow");
		this.name=json.optString("nick");
		this.account=json.optDouble("balance");
	}
}
