/*
 * Saves the current position, snaps to the spot spacingFor gives for its edge, applies the layout,
 * then shows the popup menu for that edge.
 */
package com.rennerio.fab.button;

class ReattachTask implements Runnable {
	
	final TuckButtonManager button;

	ReattachTask(TuckButtonManager button) {
		this.button = button;
	}
	
	@Override
	public void run() {
		button.refreshPosition();
		int edge = button.getEdge();
		button.snapToEdge(button.spacingFor(edge));
		button.updateLayout();
		button.popupMenu.show(edge);
	}
}
