/*
 * Animates the children of a LinearLayout as a menu that flips open and closed. The constructor
 * sets each child's rotation and pivot, then builds one show and one hide AnimatorSet from the
 * children present at that moment. menuToggle starts the set that matches the current state and
 * flips the open flag right away. A shared end listener clears the running flag and notifies the
 * caller once a close finishes. Toggles made while an animation is still running are ignored.
 */
package com.solralix.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solralix.utils.AnimatorUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareMenuAdaper {
	
	AnimatorEndListener mAnimatorEndListener;
	
	private LinearLayout mMenuWrapper;
	private boolean mIsMenuOpen = false;
	private boolean mIsAnimationRun = false;
	
    private AnimatorSet mAnimatorSetShowMenu;
    private AnimatorSet mAnimatorSetHideMenu;
	
	/**
	 * Per-item flip length; the items play one after another, so a four-item menu takes about 400
	 * ms in total.
	 */
	public static final int ANIMATION_DURATION_MILLIS = 100;
	
	private int mAnimationDurationMilis = ANIMATION_DURATION_MILLIS;
	/**
	 * The action-bar height is taken as the item size and used only to place rotation pivots.
	 */
	private int mMenuItemSize;
	
	public int getItemCount() {
		return mMenuWrapper.getChildCount();
	}
	
	public interface AnimatorEndListener{
		public void onAnimatorEnd();
	}
	
	/**
	 * Both animator sets are built once here, so children added to the wrapper afterwards are not
	 * animated.
	 */
	public ShareMenuAdaper(LinearLayout menuWrapper, int actionBarHeight, AnimatorEndListener animatorEndListener){
		
		mMenuWrapper = menuWrapper;
		mAnimatorEndListener = animatorEndListener;
		this.mMenuItemSize = actionBarHeight;
		
		setViews();
		resetAnimations();
		
		mAnimatorSetShowMenu = setOpenCloseAnimation(false);
		mAnimatorSetHideMenu = setOpenCloseAnimation(true);
		
	}
	
	private void setViews() {
	}
	
	private void resetVerticalAnimation(View view, boolean toTop) {
		if(!mIsMenuOpen) {
			view.setRotation(0);
			view.setRotationY(0);
			view.setRotationX(-90);
		}

		view.setPivotX(mMenuItemSize / 2);
		view.setPivotY( (toTop) ? mMenuItemSize : 0 );
	}

	/**
	 * While the menu is closed, the item is turned edge-on with rotationY -90 so the open
	 * animation swings it into view around its left edge.
	 */
	private void resetHorizontalAnimation(View view, boolean toTop) {
		if(!mIsMenuOpen) {
			view.setRotation(0);
			view.setRotationY(-90);
			view.setRotationX(0);
		}

		view.setPivotX(0);
		view.setPivotY((toTop) ? mMenuItemSize : 0 );
	}

	/**
	 * Same edge-on reset as the horizontal variant, with the pivot fixed at the item's top-left
	 * corner.
	 */
	private void resetHorizontalSideAnimation(View view) {
		if(!mIsMenuOpen) {
			view.setRotation(0);
			view.setRotationY(-90);
			view.setRotationX(0);
		}

		view.setPivotX(0);
		view.setPivotY(0);
	}

	private void resetSideAnimation(View view) {
		if(!mIsMenuOpen) {
			view.setRotation(0);
			view.setRotationY(-90);
			view.setRotationX(0);
		}

		view.setPivotX(mMenuItemSize);
		view.setPivotY(mMenuItemSize / 2);
	}
	
	/**
	 * Child 0 is treated as the main button; the rest share the horizontal reset with a top-edge
	 * pivot.
	 */
	private void resetAnimations() {
		for(int i = 0; i < getItemCount(); i++) {
			if (i == 0) {
				resetHorizontalSideAnimation(mMenuWrapper.getChildAt(i));
			} else {
				resetHorizontalAnimation(mMenuWrapper.getChildAt(i), false);
			}
		}
	}
	
	/**
	 * The close set plays items from last to first and the open set from first to last, so with
	 * three items closing runs 2, 1, 0.
	 */
	private AnimatorSet setOpenCloseAnimation(final boolean isCloseAnimation) {
		
		final List<Animator> textAnimations = new ArrayList<Animator>();
		final List<Animator> imageAnimations = new ArrayList<Animator>();

		if(isCloseAnimation) {
			for(int i = getItemCount() - 1; i >= 0; i--) {
				fillOpenClosingAnimations(true, textAnimations, imageAnimations, i);
			}
		} else {
			for (int i = 0; i < getItemCount(); i++) {
				fillOpenClosingAnimations(false, textAnimations, imageAnimations, i);
			}
		}

		final AnimatorSet imageCloseAnimatorSet = new AnimatorSet();
		imageCloseAnimatorSet.playSequentially(imageAnimations);

		final AnimatorSet animatorFullSet = new AnimatorSet();
		animatorFullSet.playTogether(imageCloseAnimatorSet);

		// The duration is applied to each child animation, not split across the sequence.
		animatorFullSet.setDuration(mAnimationDurationMilis);
		animatorFullSet.addListener(mCloseOpenAnimatorListener);
		animatorFullSet.setStartDelay(0);
		return animatorFullSet;
	}
	
	/**
	 * Shared by both sets. menuToggle has already flipped mIsMenuOpen when this runs, so it is
	 * false only after a close, which is when the caller is notified. The running flag is flipped
	 * back to false here.
	 */
	private Animator.AnimatorListener mCloseOpenAnimatorListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if(!mIsMenuOpen) {
				mAnimatorEndListener.onAnimatorEnd();
			}
			toggleIsAnimationRun();
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	};
	
	/**
	 * When closing, the main button uses the close-to-right rotation and the other items the
	 * horizontal close; when opening, every item uses the horizontal open.
	 */
	private void fillOpenClosingAnimations(boolean isCloseAnimation, List<Animator> textAnimations, List<Animator> imageAnimations, int wrapperPosition) {

		imageAnimations.add( //image
				(isCloseAnimation) 
				? ((wrapperPosition == 0) // MAIN BUTTON
						? AnimatorUtils.rotationCloseToRight(mMenuWrapper.getChildAt(wrapperPosition)) 
						: AnimatorUtils.rotationCloseHorizontal(mMenuWrapper.getChildAt(wrapperPosition)) 							)
						: ((wrapperPosition == 0) // MAIN BUTTON
								? AnimatorUtils.rotationOpenHorizontal(mMenuWrapper.getChildAt(wrapperPosition))
								: AnimatorUtils.rotationOpenHorizontal(mMenuWrapper.getChildAt(wrapperPosition))));
	}

	/**
	 * Items are reset before each start, so an opening menu always begins from the edge-on pose;
	 * the open flag flips immediately, before the animation ends.
	 */
	public void menuToggle() {
		if(!mIsAnimationRun) {
			resetAnimations();
			mIsAnimationRun = true;
			if(mIsMenuOpen) {
				mAnimatorSetHideMenu.start();
			} else {
				mAnimatorSetShowMenu.start();
			}
			toggleIsMenuOpen();
		}
	}

	private void toggleIsAnimationRun() {
		mIsAnimationRun = !mIsAnimationRun;
	}

	private void toggleIsMenuOpen() {
		mIsMenuOpen = !mIsMenuOpen;
	}

	/**
	 * The value is read only when setOpenCloseAnimation builds a set, and the constructor builds
	 * both sets.
	 */
	public void setAnimationDuration(int durationMillis) {
		mAnimationDurationMilis = durationMillis;
	}
}
