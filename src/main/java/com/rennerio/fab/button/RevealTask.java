/*
 * Rotates the arrow for the side, makes the view visible with the tuck image, dims it, animates it
 * to targetX at its current y over 500 ms, and clears the move-started flag.
 */
package com.rennerio.fab.button;

import android.view.View;

class RevealTask implements Runnable {
	
	final TuckButtonManager button;
	final boolean onRight;
	final int targetX;
	
	RevealTask(TuckButtonManager button, boolean onRight, int x) {
		this.button = button;
		this.onRight = onRight;
		this.targetX = x;
	}
	
	@Override
	public void run() {
		button.rotateArrow(onRight);
		button.view.setVisibility(View.VISIBLE);
		button.view.setFrontImageResource(button.getTuckImageResource());
		button.setDimmed(true);
		button.animateTo(targetX, button.layoutParams.y, 500, true, false);
		button.gestureHandler.setMoveStarted(false);
	}
}
