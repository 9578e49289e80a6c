package com.solralix.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grows a view's width from one pixel value to another, e.g. a vote result bar filling up to
 * its share of the row.
 */
public class AnimationUtils {

	private static final long DURATION = 500;

	public static void performAnimate(final View target, int start, int end) {
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams params = target.getLayoutParams();
				if (params != null) {
					params.width = (Integer) animation.getAnimatedValue();
					target.setLayoutParams(params);
				}
			}
		});
		animator.setDuration(DURATION);
		animator.start();
	}
}
