/*
 * Keeps a single process-wide ContactStore of contacts and their normalized numbers, filled by a
 * full load and kept current by a content observer on the contacts table. init must come first: it
 * stores the Context, starts a load, registers the observer, and ignores later calls. load runs
 * ContactCacheBuilder on the calling thread when there is no ready listener, and on a new thread
 * otherwise; while the loading flag is set, load returns without doing anything. On each change
 * the observer reads the most recently updated contact and either reloads everything or adds,
 * removes or merges that one contact, notifying the change listener unless a load is running.
 */
package com.rennerio.fab.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.rennerio.fab.events.CallRecord;
import com.rennerio.fab.events.CallTimeFormat;
import com.rennerio.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ContactCache {


    /**
     * Passed to ContactCacheBuilder by load; passing null instead makes load run the builder
     * synchronously.
     */
    public static interface ContactCacheReadyListener {
        public void onReady();
    }


    /**
     * Receives per-contact changes found by the observer. Nothing is delivered while a full load
     * is running or when no listener is set.
     */
    public static interface ContactChangeListener {
        void onAdded (ContactStore.ContactRecord contact);
        void onUpdated (ContactStore.ContactRecord contact);
        void onRemoved (ContactStore.ContactRecord contact);
    }


    /**
     * init calls load before constructing this, and load prepares a looper on the thread if it
     * lacks one, so the Handler created here has a looper to bind to.
     */
    class ContactObserver extends ContentObserver {

        ContactChangeListener listener;

        public ContactObserver() {
            super(new Handler());
        }

        /**
         * Replaces any earlier listener; setting null stops notifications.
         */
        public synchronized void setListener(ContactChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Forwards with a null Uri. The Uri is never read, because the handler always queries
            // again for the newest contact.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {

            Cursor cur = null;
            try {
                // Listeners hear of changes only while no full load is running.
                boolean notify = !isLoading() && listener != null;

                ContentResolver cr = context.getContentResolver();

                log("ContactObserver onContactUpdated.  Notify: " + notify + ". Listener: " + (listener != null));

                // Sorting by the last-updated time, newest first, puts the most recently edited
                // contact first; only that row is read.
                String sort = ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " DESC";
                cur = cr.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, null, null, sort);

                assert cur != null;
                if (cur.moveToFirst()) {

                    int id = cur.getInt(0);
                    // The name is lowercased to match how new records are stored. A null display
                    // name throws here and is caught and logged below.
                    String contactName = cur.getString(1).toLowerCase();
                    String photo = cur.getString(2);
                    Long lastUpdate = cur.getLong(3);

                    log("LAST UPDATE: " + contactName + " (" + id + ")");

                    // If the newest update is more than 10 seconds old, the change is treated as a
                    // removal. A full reload rebuilds the store, and MainThreadCallback receives
                    // the notify flag.
                    if (!CallTimeFormat.isWithinSeconds(lastUpdate, 10)) {
                        log("ContactObserver onContactUpdated.  Not in time window. Contact Removed.");
                        load(new MainThreadCallback(this, notify));
                    } else {

                        // getInstance() returns this same object, since the private constructor is
                        // reached only through getInstance, so this is the store the observer's
                        // own class holds.
                        ContactStore.ContactRecord cachedItem = getInstance().getStore().getById(id);

                        List<PhoneContact> records = ContactQueries.loadPhones(cr, context, id);

                        // firstNumber is used only in the log line below.
                        String firstNumber = records.size() > 0 ? records.get(0).phone.normalized : "";

                        log("Found contact phones: " + records.size()+ ". " + firstNumber);
                        log("ContactObserver onContactUpdated.  Found cached item: " + (cachedItem != null));

                        // For an id not yet cached, a record is built from the lowercased name and
                        // every normalized number. addNumber skips duplicates and inserts at the
                        // front, so the numbers end up in reverse query order.
                        if (cachedItem == null) {

                            Uri photoUri = (photo == null) ? null : Uri.parse(photo);
                            ContactStore.ContactRecord toAdd = new ContactStore.ContactRecord(id, contactName, photoUri);

                            for (PhoneContact p : records) {
                                toAdd.addNumber(p.phone.normalized);
                            }

                            getStore().add(toAdd);

                            if (notify)
                                listener.onAdded(toAdd);
                        } else {

                            boolean dirty = false;

                            // The cached name is compared with the lowercased provider name. On a
                            // difference, the stored value is passed through
                            // CallRecord.stripTilde.
                            if (!cachedItem.name.equals(contactName)) {
                                cachedItem.name = CallRecord.stripTilde(contactName);
                                dirty = true;
                                log("ContactObserver onContactUpdated. Name changed to: " + contactName);
                            }

                            // The first branch covers a photo being added or removed; the second
                            // covers a changed URI string when both old and new exist.
                            if ((cachedItem.photo == null && photo != null) || (cachedItem.photo != null && photo == null)) {
                                cachedItem.photo = (photo == null) ? null : Uri.parse(photo);
                                dirty = true;
                                log("ContactObserver onContactUpdated. Image changed to: " + photo);
                            } else if (cachedItem.photo != null && !cachedItem.photo.toString().equals(photo)) {
                                cachedItem.photo = Uri.parse(photo);
                                dirty = true;
                                log("ContactObserver onContactUpdated. Image changed to: " + photo);
                            }

                            // No phone numbers left: drop the contact from the store.
                            if (records.size() == 0) {
                                getStore().remove(id);
                                if (notify)
                                    listener.onRemoved(cachedItem);

                                log("ContactObserver onContactUpdated. No numbers exist anymore");
                            }

                            // Adds each queried number that the record lacks, matching by exact
                            // normalized string.
                            for (PhoneContact record : records) {

                                boolean exists = false;

                                for (String n : cachedItem.numbers) {
                                    if (n.equals(record.phone.normalized)) {
                                        exists = true;
                                        break;
                                    }
                                }

                                if (!exists) {
                                    cachedItem.addNumber(record.phone.normalized);
                                    dirty = true;

                                    log("ContactObserver onContactUpdated. Number added: " + record.phone.normalized);
                                }
                            }

                            // Stale numbers are collected first and removed afterwards, because
                            // removing from cachedItem.numbers while iterating over it would throw
                            // ConcurrentModificationException.
                            List<String> removed = new ArrayList<>();

                            for (String n : cachedItem.numbers) {

                                boolean exists = false;

                                for (PhoneContact record : records) {
                                    if (n.equals(record.phone.normalized))
                                        exists = true;
                                }

                                if (!exists) {
                                    removed.add(n);
                                }
                            }

                            if (removed.size() > 0) {
                                for (String number : removed) {
                                    cachedItem.numbers.remove(number);

                                    log("ContactObserver onContactUpdated. Number removed: " + number);
                                }

                                dirty = true;
                            }

                            // At most one onUpdated call per change event, however many fields
                            // changed.
                            if (dirty && notify)
                                listener.onUpdated(cachedItem);

                        }
                    }

                }

            } catch (Exception ex) {

                // Any failure, including a null display name, is logged. The finally block still
                // closes the cursor.
                AppLogger.errorWithException("CONTACT_CONTAINER", "onChange", ex);
            } finally {
                if (cur != null)
                    cur.close();
            }
        }
    }

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static ContactCache instance;

    /**
     * Set at the end of init; once it is true, further init calls return immediately.
     */
    private boolean initialized = false;
    private boolean loading = false;

    /**
     * Assigned only in init and used by the observer and by isEmpty.
     */
    Context context;

    private ContactObserver observer;

    ContactStore store;

    private ContactCache() {
        store = new ContactStore();
    }

    public static synchronized ContactCache getInstance() {
        if (instance==null)
            instance = new ContactCache();

        return instance;

    }

    /**
     * onChange reads these columns by position: 0 id, 1 display name, 2 thumbnail URI, 3
     * last-updated timestamp.
     */
    private static final String[] PROJECTION ={
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
            ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP
    };

    static void log(String txt) {
        AppLogger.info("CONTACT_CONTAINER", "@ " + txt);
    }

    public synchronized void init(Context context, ContactCacheReadyListener listener) {
        if (initialized) return;

        AppLogger.info("CONTACT_CONTAINER", "Initializing Contact Cache");

        this.context = context;

        load(listener);

        observer = new ContactObserver();
        context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);

        initialized = true;
    }

    public synchronized void load(ContactCacheReadyListener listener) {

        // A load already in progress skips loading, and the listener is then never called.
        if (isLoading())
            return;

        // Gives the calling thread a looper if it has none. Looper.prepare throws if called twice
        // on one thread, hence the check.
        if (Looper.myLooper()==null) {
            Looper.prepare();
        }

        // With no listener, t.run() executes the builder synchronously on this thread and the
        // Thread is never started. With a listener, the builder runs on a new thread and load
        // returns at once.
        Thread t = new Thread(new ContactCacheBuilder(this, listener));

        if (listener==null)
            t.run();
        else {
            t.start();
        }
    }

    public synchronized void setListener(ContactChangeListener listener) {
        if (observer!=null)
            observer.setListener(listener);

    }


    public synchronized void setLoading(boolean loading) {   this.loading = loading; }

    public synchronized boolean isLoading() { return loading; }

    /**
     * Asks the provider rather than the store. Zero phone rows counts as empty, while the -1 that
     * getPhoneCount returns without permission or on error counts as not empty.
     */
    public synchronized boolean isEmpty() {
        return ContactQueries.getPhoneCount(context)==0;
    }

    public synchronized ContactStore getStore() { return this.store; }
}
