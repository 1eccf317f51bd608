/*
 * When the move animation ends, including after a cancel, calls resetTucking on the task's button
 * with the task's hideAfter and showAfter flags.
 */
package com.rennerio.fab.button;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class MoveEndListener extends AnimatorListenerAdapter {
	
	final AnimateMoveTask animation;
	
	MoveEndListener(AnimateMoveTask animation) {
		this.animation = animation;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {				
		this.animation.button.resetTucking(this.animation.hideAfter, this.animation.showAfter);
	}
}
