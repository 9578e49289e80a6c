package com.solralix.entity;

import com.alibaba.mobileim.conversation.YWMessage;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A domain in the interest tab, with how it got there (treateValue: 1 followed, 2 recommended)
 * and its unread state. For tribe domains the chat's last message and unread count are filled in
 * from the IM service.
 */
public class InterestInfo implements Serializable {

	/**
	 * 1 followed, 2 recommended, as the class comment says; fillThis sets it even when the domain
	 * object is null.
	 */
	private int treateValue;
	/**
	 * Created up front, so getId and fillThis find a domain without a setDomainInfo call.
	 */
	private DomainInfo domainInfo = new DomainInfo();
	private int noReadCount;
	private String cardContent;

	/**
	 * The domain's id as text, so that two entries for the same domain compare equal.
	 */
	public String getId() {
		return String.valueOf(domainInfo.getId());
	}

	public int getTreateValue() {
		return treateValue;
	}

	public void setTreateValue(int treateValue) {
		this.treateValue = treateValue;
	}

	public DomainInfo getDomainInfo() {
		return domainInfo;
	}

	public void setDomainInfo(DomainInfo domainInfo) {
		this.domainInfo = domainInfo;
	}

	public int getNoReadCount() {
		return noReadCount;
	}

	public void setNoReadCount(int noReadCount) {
		this.noReadCount = noReadCount;
	}

	public String getCardContent() {
		return cardContent;
	}

	public void setCardContent(String cardContent) {
		this.cardContent = cardContent;
	}

	/**
	 * The tribe chat's last message: the list shows its text (setCardContent), so the message
	 * itself is not kept.
	 */
	public void setYwMessage(YWMessage ywMessage) {
	}

	/**
	 * Each list item is a domain object. Its unseen-card count is the unread count until the IM
	 * service supplies a tribe's own count.
	 */
	public void fillThis(int requestValue, JSONObject jsonObject) {
		treateValue = requestValue;
		if (jsonObject == null) {
			return;
		}
		domainInfo.fillThis(jsonObject);
		// Read after domainInfo is filled, so it takes this domain's unseen-card count and not an
		// empty one's.
		noReadCount = domainInfo.getNoSeeHouseCount();
	}
}
