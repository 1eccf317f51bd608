/*
 * Runs the owner's wrapped completion callback after it is posted to the main thread's handler.
 */
package com.rennerio.device;

class MainThreadRunnable implements Runnable {
    final ManagerInitCallback owner;
    MainThreadRunnable(ManagerInitCallback owner) { this.owner = owner; }
    @Override public void run() { owner.callback.onComplete(); }
}
