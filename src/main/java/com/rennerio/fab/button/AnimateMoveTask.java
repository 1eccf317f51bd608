/*
 * Animates the button's window from its current x and y to a target over duration milliseconds
 * along a decelerating curve. MoveUpdateListener applies each frame to the window, and
 * MoveEndListener passes hideAfter and showAfter to resetTucking when the animation ends.
 */
package com.rennerio.fab.button;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

class AnimateMoveTask implements Runnable {
	
	final TuckButtonManager button;
	final int targetX;
	final int targetY;
	final boolean hideAfter;
	final boolean showAfter;
	final int duration;
	
	AnimateMoveTask(TuckButtonManager button, int targetX, int targetY, boolean hideAfter, boolean showAfter, int duration) {
		this.button = button;
		this.targetX = targetX;
		this.targetY = targetY;
		this.hideAfter = hideAfter;
		this.showAfter = showAfter;
		this.duration = duration;
	}
	
	@Override
	public void run() {
		// Start values are read when run executes, not when the task is built.
		ValueAnimator moveAnimator = ValueAnimator.ofPropertyValuesHolder(
				PropertyValuesHolder.ofInt("x", button.layoutParams.x, targetX),
				PropertyValuesHolder.ofInt("y", button.layoutParams.y, targetY));
		moveAnimator.addUpdateListener(new MoveUpdateListener(this));		
		moveAnimator.addListener(new MoveEndListener(this));
		moveAnimator.setDuration(duration);
		moveAnimator.setInterpolator(new DecelerateInterpolator());
		moveAnimator.start();
	}	
}
