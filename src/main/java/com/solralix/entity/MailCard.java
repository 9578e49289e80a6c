package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A business card: who the person is and how to reach them. Cards are shown as guests of a
 * schedule, listed in an event's address book and attached to a user's own profile.
 */
public class MailCard implements Serializable {

	private int id;
	private int userId;
	/**
	 * The text fields stay null until fillThis or a setter runs.
	 */
	private String head;
	private String name;
	private String company;
	private String job;
	private String mobile;
	private String email;
	private String address;
	private String weChat;
	private String webSite;
	private String introduction;
	private String signature;
	/**
	 * Client-side marker only, never read from the server: CreateScheduleActivity uses 1011 for
	 * the "add a guest" placeholder cell in its guest grid.
	 */
	private int scheduleType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The account the card belongs to, 0 when the card was typed in for someone without one.
	 */
	public int getUserId() {
		return userId;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getWeChat() {
		return weChat;
	}

	public void setWeChat(String weChat) {
		this.weChat = weChat;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(int scheduleType) {
		this.scheduleType = scheduleType;
	}

	/**
	 * Reads the card with the same key names the app sends when it adds or edits a card. Absent
	 * text keys become "" and absent numbers 0.
	 */
	public void fillThis(JSONObject jsonObject) {
		// A null object changes nothing, so a card that was never filled keeps null strings rather
		// than "".
		if (jsonObject == null) {
			return;
		}
		id = jsonObject.optInt("id");
		// optInt gives 0 for a missing or unparsable userId, which is the value for a card without
		// an account.
		userId = jsonObject.optInt("userId");
		// optString gives "" for a missing key, so a filled card has no null text fields.
		head = jsonObject.optString("head");
		name = jsonObject.optString("name");
		company = jsonObject.optString("company");
		job = jsonObject.optString("job");
		mobile = jsonObject.optString("mobile");
		email = jsonObject.optString("email");
		address = jsonObject.optString("address");
		weChat = jsonObject.optString("weChat");
		webSite = jsonObject.optString("webSite");
		introduction = jsonObject.optString("introduction");
		signature = jsonObject.optString("signature");
	}
}
