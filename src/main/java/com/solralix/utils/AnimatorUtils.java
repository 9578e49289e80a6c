package com.solralix.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Folding animations of the share menu items, which turn about their Y axis: -90 degrees is
 * folded away edge-on, 0 is facing the user. The duration is set by the caller's AnimatorSet.
 */
public class AnimatorUtils {

	/** Unfolds an item from edge-on to facing the user. */
	public static Animator rotationOpenHorizontal(View view) {
		return ObjectAnimator.ofFloat(view, "rotationY", -90f, 0f);
	}

	/** Folds an item back to edge-on. */
	public static Animator rotationCloseHorizontal(View view) {
		return ObjectAnimator.ofFloat(view, "rotationY", 0f, -90f);
	}

	/** Folds the main button away towards the right. */
	public static Animator rotationCloseToRight(View view) {
		return ObjectAnimator.ofFloat(view, "rotationY", 0f, 90f);
	}
}
