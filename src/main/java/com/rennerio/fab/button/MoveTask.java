package com.rennerio.fab.button;

/**
 * Defers a tuckTo call with fixed coordinates and animate choice.
 */
class MoveTask implements Runnable {
	
	final TuckButtonManager button;
	final boolean animate;
	final int x;
	final int y;
	
	MoveTask(TuckButtonManager button, boolean animate, int x, int y) {
		this.button = button;
		this.animate = animate;
		this.x = x;
		this.y = y;
	}

	@Override
	public void run() {
		button.tuckTo(animate, x, y);
	}	
}
