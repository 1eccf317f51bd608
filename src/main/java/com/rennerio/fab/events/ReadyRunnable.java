package com.rennerio.fab.events;

class ReadyRunnable implements Runnable {

    final ReadyNotifier notifier;

    ReadyRunnable(ReadyNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {

        // Runs on the main looper and passes no contact, not a specific entry.
        CallLogCache.getInstance().onContactChanged(null, "Ready");

    }
}
