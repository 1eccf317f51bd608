package com.rennerio.dialer.button;

/**
 * Moves to the saved position (edge 10), then tucks the button to its edge.
 */
class DialerResetRunnable implements Runnable {

    final DialerViewManager manager;


    DialerResetRunnable(DialerViewManager dialerViewManager) {
        this.manager = dialerViewManager;
    }

    @Override
    public void run() {
        this.manager.snapToEdge(10);
        this.manager.tuckToEdge();
    }
}
