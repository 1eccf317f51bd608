/*
 * Applies each frame of an AnimateMoveTask to the button's window, then calls tryHide with the new
 * x.
 */
package com.rennerio.fab.button;

import android.animation.ValueAnimator;

class MoveUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	
	final AnimateMoveTask animation;

	MoveUpdateListener(AnimateMoveTask animation) {
		this.animation = animation;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Apply the animated position to the window
	    this.animation.button.layoutParams.x = (Integer) animation.getAnimatedValue("x");
	    this.animation.button.layoutParams.y = (Integer) animation.getAnimatedValue("y");
	    this.animation.button.updateLayout();
	    this.animation.button.gestureHandler.tryHide(this.animation.button.layoutParams.x, false);
	}	
}
