package com.rennerio.dialer.button;

/**
 * Schedules a hide with 10, then tucks the button to its edge.
 */
class DialerResetRunnable implements Runnable {

    final DialerViewManager manager;


    DialerResetRunnable(DialerViewManager dialerViewManager) {
        this.manager = dialerViewManager;
    }

    @Override
    public void run() {
        this.manager.scheduleHide(10);
        this.manager.tuckToEdge();
    }
}
