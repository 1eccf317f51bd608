/*
 * Fades the button's view to the shared dimAlpha, passing true to fadeTo.
 */
package com.rennerio.fab.button;

class ShowHintTask implements Runnable {
	
	final TuckButtonManager button;
	
	ShowHintTask(TuckButtonManager button) {
		this.button = button;
	}
	
	@Override
	public void run() {
		button.view.fadeTo(TuckButtonManager.dimAlpha, true);
	}	
}
