/*
 * Runs when the delay ends: marks the controller cancelled and moves it on only if it is still in
 * state 2.
 */
package com.rennerio.fab.ui;

class CancelDelayRunnable implements Runnable {

    final ActionController controller;

    CancelDelayRunnable(ActionController controller) {
        this.controller = controller;
    }

    public void run() {
        controller.cancelled = true;
        if(controller.state == 2) {
            controller.executeState();
        }
    }
}
