/*
 * Relays the cache's clear() callback by posting a ReadyRunnable to the main looper, but only
 * while the cache has listeners.
 */
package com.rennerio.fab.events;

import android.os.Handler;
import android.os.Looper;

class ReadyNotifier implements CallLogCache.CacheBuiltCallback {

    final CallLogCache.CallLogObserver host;

    ReadyNotifier(CallLogCache.CallLogObserver host){
        this.host = host;
    }

    @Override
    public void clear() {
        if(CallLogCache.getInstance().hasListeners()){
            // post this event
            new Handler(Looper.getMainLooper())
                    .post(new ReadyRunnable(this));
        }
    }
}
