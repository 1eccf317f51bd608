package com.rennerio.fab.cache;

class MainThreadRunnable implements Runnable {

    final MainThreadCallback source;
    MainThreadRunnable(MainThreadCallback source) {
        this.source = source;
    }

    public void run() {
        // The listener is told, with null, only when notify is set.
        if(source.notify) {
            source.owner.listener.onUpdated(null);
        }
    }
}
