/*
 * Passes contact additions and updates from ContactCache on to CallLogCache.onContactChanged, with
 * a word that only appears in the log line; removals are ignored.
 */
package com.rennerio.fab.events;

import com.rennerio.fab.cache.ContactCache;
import com.rennerio.fab.cache.ContactStore;

class CallLogContactListener implements ContactCache.ContactChangeListener {
    final CallLogCache cache;

    CallLogContactListener(CallLogCache cache) {
        this.cache = cache;
    }

    @Override
    public void onAdded(ContactStore.ContactRecord contact) {
        this.cache.onContactChanged(contact, "Added");
    }

    @Override
    public void onUpdated(ContactStore.ContactRecord contact) {
        this.cache.onContactChanged(contact, "Update");
    }

    /**
     * A removed contact leaves cached entries with the name and photo they already had.
     */
    @Override
    public void onRemoved(ContactStore.ContactRecord contact) {

    }
}
