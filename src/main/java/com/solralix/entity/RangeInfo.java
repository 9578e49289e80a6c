package com.solralix.entity;

import java.io.Serializable;

/**
 * One choice in a select-range list (a weekday, a distance or an entry rule) and whether it is
 * selected.
 */
public class RangeInfo implements Serializable {

	public static final int VALUE_UNSELECTED = 0;
	public static final int VALUE_SELECTED = 1;

	private String range;
	/**
	 * Every choice starts unselected; the setter accepts any int, not just these two constants.
	 */
	private int selectValue = VALUE_UNSELECTED;

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public int getSelectValue() {
		return selectValue;
	}

	public void setSelectValue(int selectValue) {
		this.selectValue = selectValue;
	}
}
