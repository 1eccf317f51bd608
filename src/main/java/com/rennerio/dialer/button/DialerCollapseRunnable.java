/*
 * Delayed task that unlocks the manager's gesture handler and then starts flipping its view.
 * resetTucking posts it 500 ms after locking gestures.
 */
package com.rennerio.dialer.button;

class DialerCollapseRunnable implements Runnable {

    final DialerViewManager manager;

    DialerCollapseRunnable(DialerViewManager dialerViewManager) {
        this.manager = dialerViewManager;
    }

    @Override
    public void run() {
        this.manager.gestureHandler.setLocked(false);
        this.manager.view.startFlip();
    }
}
