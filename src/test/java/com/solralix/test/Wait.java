package com.solralix.test;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Idles the main looper until a condition holds. */
public class Wait {

	/** Runs the main looper's due tasks until condition is true or timeoutMs passes; answers the condition. */
	public static boolean until(long timeoutMs, Callable<Boolean> condition) throws Exception {
		// The deadline uses wall-clock time, since the condition may wait on server calls running
		// on other threads.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return true;
			}
			// The condition is checked before the deadline, so it is tried at least once even with
			// timeout 0.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(10);
		}
	}

	/**
	 * Runs the main looper 20 ms of its clock at a time (with frames, so lists lay out) until condition
	 * is true; fails after timeoutMs, naming the last toast.
	 */
	public static void framesUntil(long timeoutMs, Callable<Boolean> condition) throws Exception {
		boolean met = until(timeoutMs, () -> {
			// Advancing the looper's clock also runs delayed posts such as frames;
			// idleMainLooper() alone runs only tasks already due.
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			return condition.call();
		});
		if (!met) {
			throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
