package com.solralix.entity;

import java.io.Serializable;

/**
 * A file attached to a schedule: its display name and the media id the file was uploaded under.
 */
public class ScheduleAttachment implements Serializable {

	private String attachmentName;
	/**
	 * Text, since it is taken from the comma-separated "attachment" list that ScheduleInfo splits.
	 */
	private String attachmentMid;
	/**
	 * Client-side marker only: CreateScheduleActivity uses 1010 for the "add an attachment"
	 * placeholder cell.
	 */
	private int scheduleType;

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getAttachmentMid() {
		return attachmentMid;
	}

	public void setAttachmentMid(String attachmentMid) {
		this.attachmentMid = attachmentMid;
	}

	public int getScheduleType() {
		return scheduleType;
	}

	/**
	 * fillSchedule never sets this, so attachments read from the server keep 0.
	 */
	public void setScheduleType(int scheduleType) {
		this.scheduleType = scheduleType;
	}
}
