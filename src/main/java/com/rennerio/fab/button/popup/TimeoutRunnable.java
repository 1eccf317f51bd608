package com.rennerio.fab.button.popup;

class TimeoutRunnable implements Runnable {
	final PageIndicator indicator;
	
	TimeoutRunnable(PageIndicator pageindicator) {
		super();
		indicator = pageindicator;
	}
	
	/**
	 * Once activeCount reaches 3, the listener is notified if one is set. Until then, the images
	 * are requested again.
	 */
	public void run()  {
		if (indicator.activeCount >= 3) {
			if (indicator.listener != null) {
				indicator.listener.onComplete();
			}
		} else {
			indicator.getBackImage();
			indicator.getFrontImage();
		}
	}	
}
