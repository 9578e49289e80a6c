/*
 * Reports whether a string is null or only whitespace, so "  " gives true.
 */
package com.solralix.utils;

public class AMapUtil {
	/**
	 * 判断是有空
	 */
	public static boolean IsEmptyOrNullString(String str) {
		return (str == null) || (str.trim().length() == 0);
	}
	
}
