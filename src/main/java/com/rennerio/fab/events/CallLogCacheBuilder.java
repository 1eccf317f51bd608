/*
 * Runnable that reloads the whole container through CallLogReader.loadAll, holding the cache's
 * building flag on meanwhile so hasListeners is false and no per-record callbacks fire, then calls
 * the optional callback.
 */
package com.rennerio.fab.events;

class CallLogCacheBuilder implements Runnable {
    final CallLogCache cache;
    final boolean unique;
    final CallLogCache.CacheBuiltCallback callback;

    CallLogCacheBuilder(CallLogCache cache, boolean unique, CallLogCache.CacheBuiltCallback callback) {
        this.cache = cache;
        this.unique = unique;
        this.callback = callback;
    }

    @Override
    public void run() {
        CallLogCache.log("Building Call Log Cache");
        this.cache.setBuilding(true);
        CallLogReader.loadAll(this.cache.context, this.unique);
        this.cache.setBuilding(false);

        if (this.callback != null)
            this.callback.clear();
    }
}
