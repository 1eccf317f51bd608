/*
 * Deferred call of doTuck(true) on the button.
 */
package com.rennerio.fab.button;

class ShowFabTask implements Runnable {

	final TuckButtonManager button;
	
	ShowFabTask(TuckButtonManager button) {
		this.button = button;
	}
	
	@Override
	public void run() {
		button.doTuck(true);
	}
}
