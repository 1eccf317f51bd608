package com.rennerio.fab.events;

class ReadyRunnable implements Runnable {

    final ReadyNotifier notifier;

    ReadyRunnable(ReadyNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {

        // Runs on the main looper and passes no contact and 0, not a specific entry.
        notifier.host.cache.onContactChanged(null, 0);

    }
}
