package com.solralix.test;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Idles the main looper until a condition holds. */
public class Wait {

	/** Runs the main looper's due tasks until condition is true or timeoutMs passes; answers the condition. */
	public static boolean until(long timeoutMs, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(10);
		}
	}
}
