/*
 * Reads and writes the user id, token, area and a first-launch flag, all kept in one private
 * SharedPreferences file named "user". Each getter returns a default when its key was never
 * written. Each setter writes through its own editor.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoSharePrefrence {
	private static final String USER_TOKEN_KEY = "token";
	private static final String USER_UID_KEY = "uid";
	private static final String AREA = "area";
	private static final String USER_SHARE_KEY = "user";
	private static final String IS_FIRST = "isfirst";

	/**
	 * Builds a new wrapper on every call rather than caching one. All the wrappers still read the
	 * same "user" file.
	 */
	public static UserInfoSharePrefrence getInstance(Context context) {
		return new UserInfoSharePrefrence(context);
	}

	private SharedPreferences mPreferences;

	private UserInfoSharePrefrence(Context context) {
		mPreferences = context.getSharedPreferences(USER_SHARE_KEY,
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns "" until saveUserInfo has stored a uid.
	 */
	public String getUserUid() {
		String uid = mPreferences.getString(USER_UID_KEY, "");
		return uid;
	}

	public String getUserToken() {
		String token = mPreferences.getString(USER_TOKEN_KEY, "");
		return token;
	}

	/**
	 * Both apply and commit run on the same editor. Because commit blocks until the write is done,
	 * both values are stored when this method returns.
	 */
	public void saveUserInfo(String uid, String token) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(USER_UID_KEY, uid);
		editor.putString(USER_TOKEN_KEY, token);
		editor.apply();
		editor.commit();
	}

	public boolean isFirst() {
		// The default is true, so a fresh install reports a first launch until setIsFirst(false)
		// is called.
		boolean isFirst = mPreferences.getBoolean(IS_FIRST, true);
		return isFirst;
	}

	public void setIsFirst(boolean isFirst) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(IS_FIRST, isFirst);
		editor.commit();
	}

	/**
	 * Returns "" until setArea has stored a value.
	 */
	public String getArea() {
		String Area = mPreferences.getString(AREA, "");
		return Area;
	}

	public void setArea(String area) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(AREA, area);
		editor.commit();
	}

}
