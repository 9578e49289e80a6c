package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An entry of an event's address book: a card and its state there. Status 10 is a normal entry,
 * 0 and 20 are sign-ups waiting for the creator's decision.
 */
public class MailInfo implements Serializable {

	private int id;
	private int status;
	private int type;
	private String nick;
	/**
	 * Created up front, so getMailCard has a card to return and fillThis can fill it in place.
	 */
	private MailCard mailCard = new MailCard();

	public int getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The nick of the user who signed up; empty for a card added by hand.
	 */
	public String getNick() {
		return nick;
	}

	public MailCard getMailCard() {
		return mailCard;
	}

	public void setMailCard(MailCard mailCard) {
		this.mailCard = mailCard;
	}

	/**
	 * The card itself is under "card".
	 */
	public void fillThis(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		id = jsonObject.optInt("id");
		status = jsonObject.optInt("status");
		type = jsonObject.optInt("type");
		nick = jsonObject.optString("nick");
		// Without a "card" object the card already held is left as it was, not cleared.
		JSONObject cardObject = jsonObject.optJSONObject("card");
		if (cardObject != null) {
			mailCard.fillThis(cardObject);
		}
	}
}
