package com.rennerio.fab.button.popup;

class TimeoutRunnable implements Runnable {
	final PageIndicator indicator;
	
	TimeoutRunnable(PageIndicator indicator) {
		super();
		this.indicator = indicator;
	}
	
	/**
	 * Once activeCount reaches 3, the listener is notified if one is set. Until then, a dot is
	 * added and the next one scheduled.
	 */
	public void run()  {
		if (indicator.activeCount >= 3) {
			if (indicator.listener != null) {
				indicator.listener.onDotsUpdated();
			}
		} else {
			indicator.addDot();
			indicator.scheduleNextDot();
		}
	}	
}
