/*
 * Delayed task posted by onFlipped. It calls animateTo with x at the screen width when toRight is
 * set, or at minus bottomMargin otherwise, and keeps the current y.
 */
package com.rennerio.dialer.button;

class DialerSlideRunnable implements Runnable {

    final boolean toRight;

    final DialerViewManager manager;

    DialerSlideRunnable(DialerViewManager dialerViewManager, boolean toRight) {
        this.manager = dialerViewManager;
        this.toRight = toRight;
    }

    @Override
    public void run() {
        this.manager.animateTo(this.toRight ? this.manager.screenSize.x : -DialerViewManager.bottomMargin, this.manager.layoutParams.y, 400, false, true);
    }
}
