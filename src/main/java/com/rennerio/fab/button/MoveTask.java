package com.rennerio.fab.button;

/**
 * Defers a tuckTo call with fixed coordinates and side.
 */
class MoveTask implements Runnable {
	
	final TuckButtonManager button;
	final boolean onRight;
	final int x;
	final int y;
	
	MoveTask(TuckButtonManager button, boolean onRight, int x, int y) {
		this.button = button;
		this.onRight = onRight;
		this.x = x;
		this.y = y;
	}

	@Override
	public void run() {
		button.tuckTo(onRight, x, y);
	}	
}
