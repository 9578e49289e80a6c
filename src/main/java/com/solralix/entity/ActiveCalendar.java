/*
 * Serializable pair linking an integer active id to a Calendar; the accessors store and return the
 * Calendar by reference, without copying it.
 */
package com.solralix.entity;

import java.io.Serializable;
import java.util.Calendar;

public class ActiveCalendar implements Serializable {
	
	private int activeId;
	
	private Calendar activeCalendar;

	public int getActiveId() {
		return activeId;
	}

	public void setActiveId(int activeId) {
		this.activeId = activeId;
	}

	public Calendar getActiveCalendar() {
		return activeCalendar;
	}

	public void setActiveCalendar(Calendar activeCalendar) {
		this.activeCalendar = activeCalendar;
	}
	
	
	

}
