/*
 * Rebuilds the contact cache on the thread that runs it: it loads every contact, empties the
 * owner's store, then adds one record per contact id carrying the display name, photo and each
 * phone's normalized number. The owner's loading flag is set for the whole rebuild, and the
 * optional callback runs only after the flag is cleared.
 */
package com.rennerio.fab.cache;

import java.util.ArrayList;
import java.util.List;

class ContactCacheBuilder implements Runnable {

    final ContactCache owner;
    final ContactCache.ContactCacheReadyListener callback;

    ContactCacheBuilder(ContactCache owner, ContactCache.ContactCacheReadyListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public void run() {
        ContactCache.log("Building Contact Cache");
        owner.setLoading(true);
        ContactIndex contacts = ContactQueries.loadContacts(owner.context, 0);
        // The store is cleared only after the query returns, so readers keep the old entries while
        // the load runs instead of an empty store.
        owner.store.clear();
        for(Integer id : contacts.contacts.keySet()) {
            ContactIndex.ContactEntry entry = contacts.contacts.get(id);
            ContactStore.ContactRecord cacheEntry = new ContactStore.ContactRecord(id, entry.displayName, entry.photo);
            List<String> numbers = new ArrayList<String>();
            for(PhoneNumber obj : entry.phones) {
                numbers.add(obj.normalized);
            }
            cacheEntry.addNumbers(numbers);
            owner.store.add(cacheEntry);
        }
        owner.setLoading(false);
        if(callback != null){
            callback.onReady();
        }
    }
}
