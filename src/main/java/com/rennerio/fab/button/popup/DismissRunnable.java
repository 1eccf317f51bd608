/*
 * Posted by scheduleDismiss; after the delay it dismisses the popup.
 */
package com.rennerio.fab.button.popup;

class DismissRunnable implements Runnable {
	final ButtonPopupWindow popup;
	
	DismissRunnable(ButtonPopupWindow popup) {
		super();
		this.popup = popup;
	}
	
	public void run() {
		popup.dismiss();
	}
}
