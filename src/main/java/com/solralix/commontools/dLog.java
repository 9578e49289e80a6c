package com.solralix.commontools;

import android.util.Log;

/**
 * App log wrapper. Info and debug lines are written only while DEBUG is on; errors always are.
 */
public class dLog {

	/**
	 * Off by default and public, so any code can switch info and debug output on at runtime.
	 */
	public static boolean DEBUG = false;

	public static void i(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf makes a null message print as "null".
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
