/*
 * Replaces the window flags with the given value and applies them; updateLayout does nothing while
 * detached.
 */
package com.rennerio.fab.button;

class SetFlagsTask implements Runnable {
	
	final TuckButtonManager button;
	final int flags;
	
	SetFlagsTask(TuckButtonManager button, int flags) {
		this.button = button;
		this.flags = flags;
	}
	
	@Override
	public void run() {
		button.layoutParams.flags = flags;
		button.updateLayout();
	}
}
