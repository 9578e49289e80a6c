package com.solralix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The voice feed's play-progress bar, declared in the feed layout. Callers disable it and only
 * set its max and progress, so it behaves as a plain SeekBar.
 */
public class DefineSeekbar extends SeekBar {

	/**
	 * Only the two-argument constructor exists, the one layout inflation uses.
	 */
	public DefineSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
