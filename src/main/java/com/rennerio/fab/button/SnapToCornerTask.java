/*
 * Moves to the saved position (edge 10), then calls tuckToEdge. When there is no saved position,
 * the move is skipped but the tuck still runs.
 */
package com.rennerio.fab.button;

class SnapToCornerTask implements Runnable {
	
	final TuckButtonManager button;
	
	SnapToCornerTask(TuckButtonManager button) {
		this.button = button;
	}
	
	@Override
	public void run() {
		button.snapToEdge(10);
		button.tuckToEdge();
	}
}
