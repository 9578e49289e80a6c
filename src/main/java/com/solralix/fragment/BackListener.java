package com.solralix.fragment;

/**
 * Told by a BackHandledFragment once it has acted on Back (popped itself or closed its screen).
 */
public interface BackListener {

	/**
	 * Called only after the fragment has acted on Back, not when it refuses Back.
	 */
	void onBackCall();
}
