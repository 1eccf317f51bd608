/*
 * Passes the cache-ready signal, which can arrive on a worker thread, to the main looper as a
 * MainThreadRunnable, so the observer's listener is reached on the UI thread.
 */
package com.rennerio.fab.cache;

import android.os.Handler;
import android.os.Looper;

class MainThreadCallback implements ContactCache.ContactCacheReadyListener {

    final ContactCache.ContactObserver owner;
    final boolean notify;

    MainThreadCallback(ContactCache.ContactObserver owner, boolean notify) {
        this.owner = owner;
        this.notify = notify;
    }

    @Override
    public void onReady() {
        new Handler(Looper.getMainLooper()).post(new MainThreadRunnable(this));
    }
}
