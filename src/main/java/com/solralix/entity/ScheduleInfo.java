package com.solralix.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One schedule (agenda item) of an event domain.
 */
public class ScheduleInfo implements Serializable {

	private int id;
	/**
	 * Kept as text, unlike the int id; optString turns a numeric uid into its decimal text.
	 */
	private String userId;
	private String scheduleTitle;
	private String scheduleDesc;
	private String scheduleAddress;
	private long scheduleSData;
	private long scheduleEData;
	/**
	 * 15 marks a schedule that has ended.
	 */
	private int scheduleStatus;
	private double latitude;
	private double longitude;
	private ArrayList<MailCard> guestUsers = new ArrayList<MailCard>();
	private ArrayList<ScheduleAttachment> scheduleAffix = new ArrayList<ScheduleAttachment>();
	private DomainInfo scheduleDomain = new DomainInfo();

	public int getId() {
		return id;
	}

	/**
	 * The uid of the user who created the schedule.
	 */
	public String getUserId() {
		return userId;
	}

	public String getScheduleTitle() {
		return scheduleTitle;
	}

	public String getScheduleDesc() {
		return scheduleDesc;
	}

	public String getScheduleAddress() {
		return scheduleAddress;
	}

	/**
	 * Start time in milliseconds.
	 */
	public long getScheduleSData() {
		return scheduleSData;
	}

	/**
	 * End time in milliseconds.
	 */
	public long getScheduleEData() {
		return scheduleEData;
	}

	public int getScheduleStatus() {
		return scheduleStatus;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public ArrayList<MailCard> getGuestUsers() {
		return guestUsers;
	}

	public ArrayList<ScheduleAttachment> getScheduleAffix() {
		return scheduleAffix;
	}

	public DomainInfo getScheduleDomain() {
		return scheduleDomain;
	}

	public void setScheduleDomain(DomainInfo scheduleDomain) {
		this.scheduleDomain = scheduleDomain;
	}

	/**
	 * Reads a schedule. The guests come as card objects under "cards"; the attachments come the
	 * way they are posted, as the comma-separated mids in "attachment" and the matching
	 * comma-separated file names in "attachmentName". A missing location reads as 0,0, which the
	 * list shows as "no location".
	 */
	public void fillSchedule(JSONObject jsonObject) {
		// A null object leaves everything as it was, including the guest and attachment lists.
		if (jsonObject == null) {
			return;
		}
		id = jsonObject.optInt("id");
		userId = jsonObject.optString("userId");
		scheduleTitle = jsonObject.optString("title");
		scheduleDesc = jsonObject.optString("descrp");
		scheduleAddress = jsonObject.optString("address");
		scheduleSData = jsonObject.optLong("startTime");
		scheduleEData = jsonObject.optLong("endTime");
		scheduleStatus = jsonObject.optInt("status");
		// With 0 as the fallback, a missing or non-numeric coordinate reads as 0.
		latitude = jsonObject.optDouble("latitude", 0);
		longitude = jsonObject.optDouble("longitude", 0);

		// Cleared before refilling, so a second call replaces the guests instead of adding to
		// them. Array elements that are not objects are skipped.
		guestUsers.clear();
		JSONArray cardArray = jsonObject.optJSONArray("cards");
		if (cardArray != null) {
			for (int i = 0; i < cardArray.length(); i++) {
				JSONObject cardObject = cardArray.optJSONObject(i);
				if (cardObject != null) {
					MailCard card = new MailCard();
					card.fillThis(cardObject);
					guestUsers.add(card);
				}
			}
		}

		scheduleAffix.clear();
		String mids = jsonObject.optString("attachment");
		if (mids.length() > 0) {
			String[] midArray = mids.split(",");
			// The mids split drops trailing empty parts, while the limit -1 keeps every name so
			// that name i stays paired with mid i. For example, "7,,9" with "a,b,c" gives 7 with
			// "a" and 9 with "c".
			String[] nameArray = jsonObject.optString("attachmentName").split(",", -1);
			for (int i = 0; i < midArray.length; i++) {
				if (midArray[i].trim().length() == 0) {
					continue;
				}
				ScheduleAttachment attachment = new ScheduleAttachment();
				attachment.setAttachmentMid(midArray[i].trim());
				// When there are fewer names than mids, the rest get ""; names are not trimmed.
				attachment.setAttachmentName(i < nameArray.length ? nameArray[i] : "");
				scheduleAffix.add(attachment);
			}
		}
	}
}
