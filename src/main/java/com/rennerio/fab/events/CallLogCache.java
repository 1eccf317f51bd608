/*
 * Keeps a single in-memory view of the device call log and tells registered listeners about
 * changes to it. initialize stores the context, fills the CallLogContainer through
 * CallLogCacheBuilder and CallLogReader.loadAll, then watches the call log with a ContentObserver
 * and contact changes with CallLogContactListener. The observer compares the provider's row count
 * with the container's requestCount to choose between loading the ten newest calls and a full
 * rebuild. While a build runs, the building flag makes hasListeners false, so the container sends
 * no per-record callbacks; listeners learn of rebuilt data through the build callback or a later
 * onRemoved(null, 0).
 */
package com.rennerio.fab.events;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;

import com.rennerio.fab.cache.ContactCache;
import com.rennerio.fab.cache.ContactStore;
import com.rennerio.fab.cache.PhoneNumber;
import com.rennerio.fab.metrics.FabSettings;
import com.rennerio.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class CallLogCache implements CallLogListener {
    private static CallLogCache instance = null;
    Context context;
    private boolean initialized = false;
    /**
     * True only while CallLogCacheBuilder.run is inside loadAll; it gates hasListeners.
     */
    private boolean building = false;
    /**
     * Starts with merging on, but every loadAll resets merge mode from the unique-call-logs
     * setting.
     */
    private CallLogContainer container = new CallLogContainer(true);
    private List<CallLogListener> listeners = new ArrayList<>();
    private CallLogObserver observer;

    /**
     * Called by the builder once loadAll finishes; passing one to buildCache also makes the build
     * run on a new thread, so clear runs on that thread.
     */
    public interface CacheBuiltCallback {
        void clear();
    }

    // SINGLETON //////////////////////////////////////////////////////////////////////////////

    private CallLogCache() { }

    public static synchronized CallLogCache getInstance() {
        if (instance == null) instance = new CallLogCache();
        return instance;
    }

    // PRIVATE METHODS ////////////////////////////////////////////////////////////////////////

    private synchronized void cacheRecord(CallRecord item) {
        // Each entry keeps the ids of every call merged into it, so a call already folded into an
        // entry is skipped rather than recorded twice.
        if (!this.container.containsCall(item)) {
            String lookupUri = null;
            // As in loadAll, only numbers that parse positive look up a contact: "" matches any.
            ContactStore.ContactRecord contact = CallRecord.parseNumber(item.number) <= 0 ? null
                    : ContactCache.getInstance().getStore().findByNumber(item.number);
            if (contact != null) {
                if (contact.name != null) item.name = contact.name.toLowerCase();
                if (contact.photo != null) lookupUri = contact.photo.toString();
            }
            // recordCall decides whether the call opens a new entry or refreshes a matching one,
            // and sends listeners the matching callback.
            this.container.recordCall(item, lookupUri);
        }
    }

    /**
     * Contacts are matched by identity with the store's record, so only entries whose number
     * resolves to this very object get the new name and photo, and each is reported through
     * onRemoved at its current position. A null contact means no single contact is known, so the
     * whole cache is rebuilt synchronously and listeners receive onRemoved(null, 0).
     */
    synchronized void onContactChanged(ContactStore.ContactRecord contact, String msgPrefix) {
        if (contact != null) {
            log("CallLog " + msgPrefix + ". Contact Changed: " +
                    contact.name + ", #: " + (contact.numbers.size() > 0 ? contact.numbers.get(0) : "?" + " Notify: " + hasListeners()));

            for (CallLogContainer.CallLogEntry entry : getCache().entries) {
                // Matched as loadAll matches, so "+1 555..." in the log finds the contact's "1555...".
                if (CallRecord.parseNumber(entry.getRecord().number) > 0
                        && ContactCache.getInstance().getStore().findByNumber(PhoneNumber.normalize(entry.getRecord().number)) == contact) {
                    log("CallLog Update. Contact Found!");
                    entry.lookupUri = contact.photo;
                    entry.getRecord().name = contact.name == null ? null : contact.name.toLowerCase();
                    if (hasListeners())
                        onRemoved(entry, getCache().entries.indexOf(entry));
                }
            }
        }
        else {
            log("CallLog " + msgPrefix + ".");
            // A null callback runs the builder on this thread, so the cache is complete before
            // listeners are told.
            buildCache(null);
            if (hasListeners())
                onRemoved(null, 0);
        }
    }

    // HELPERS ////////////////////////////////////////////////////////////////////////////////

    static void log(String message) { AppLogger.info("CALLLOG_CONTAINER", "# " + message); }

    /**
     * Reads only the ten newest calls; cacheRecord drops those already held, so new calls are
     * recorded without a full reload.
     */
    synchronized private void loadRecent() {
        List<CallRecord> records = CallLogReader.queryRecent(context, 0, 10);
        for (CallRecord record : records) {
            this.cacheRecord(record);
        }
    }

    // PUBLIC METHODS /////////////////////////////////////////////////////////////////////////

    synchronized public void initialize(Context context, CacheBuiltCallback callback) {
        // Only the first call does anything; a later context or callback is ignored.
        if (!initialized) {
            AppLogger.info("CALLLOG_CONTAINER", "Initializing Call Log Cache");
            this.context = context;
            // The build starts before the observer is registered, and with a null callback it
            // finishes first, so changes reported afterwards compare against a filled container.
            this.buildCache(callback);

            // The observer's Handler binds to the looper of the calling thread, which buildCache
            // prepares if the thread has none and a build runs.
            this.observer = new CallLogObserver();
            // Passing true also delivers changes for URIs below the call log URI.
            context.getContentResolver().registerContentObserver(
                    CallLog.Calls.CONTENT_URI,
                    true, observer);

            initialized = true;
            ContactCache.getInstance().setListener(new CallLogContactListener(this));
            log("Subscribed to Contact Container");
        }
    }

    // INTERFACE IMPLEMENTATION ///////////////////////////////////////////////////////////////

    @Override
    public void onAdded(CallLogContainer.CallLogEntry entry) {
        // Iterates the live list, so a listener must not add or remove listeners from inside
        // onAdded or onMoved.
        for (CallLogListener listener : listeners) {
            listener.onAdded(entry);
        }
    }

    @Override
    public void onRemoved(CallLogContainer.CallLogEntry entry, int position) {
        // A copy, as a listener that rebuilds its list registers a new strategy meanwhile.
        for (CallLogListener listener : new ArrayList<>(listeners)) {
            listener.onRemoved(entry, position);
        }
    }

    @Override
    public void onMoved(CallLogContainer.CallLogEntry entry, int fromPosition, int toPosition) {
        for (CallLogListener listener : listeners) {
            listener.onMoved(entry, fromPosition, toPosition);
        }
    }

    // CONTENT OBSERVER ///////////////////////////////////////////////////////////////////////

    class CallLogObserver extends ContentObserver {

        public CallLogObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // Both overloads end in the two-argument handler, which does not use the URI.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // countCalls gives -1 without permission, so a denied permission with an empty
            // container does nothing here.
            int count = CallLogReader.countCalls(CallLogCache.this.context);
            log("CallLogObserver onCallLogUpdated. Count: " + count + ", Cache: "+ CallLogCache.this.container.requestCount +
                    ", Notify: " + CallLogCache.this.hasListeners() + ", Listener: " + (CallLogCache.this.listeners.size() > 0));
            if (count > 0 || CallLogCache.this.container.requestCount > 0) {
                // At 500 or more on both sides the counts are not compared: count 500 against
                // requestCount 500 reads the newest ten and cacheRecord skips the known ones.
                if (count >= 500 && CallLogCache.this.container.requestCount >= 500) {
                    CallLogCache.getInstance().loadRecent();
                }
                else if (count > CallLogCache.this.container.requestCount) {
                    CallLogCache.getInstance().loadRecent();
                }
                else if (count < CallLogCache.this.container.requestCount) {
                    CallLogCache.getInstance().buildCache(new ReadyNotifier(this));
                }
            }
        }
    }

    // INSTANCE METHODS ///////////////////////////////////////////////////////////////////////

    synchronized public void buildCache(CacheBuiltCallback callback) {
        log("Build Cache request. Building: " + this.isBuilding()
                + ", Offline: " + this.isCallLogEmpty());
        // Skips while a build is running and when the log has no rows; a count of -1 from a denied
        // permission still builds, and loadAll then only clears the container.
        if (!this.isBuilding() && !this.isCallLogEmpty()) {
            boolean uniqueLogs = FabSettings.isUniqueCallLogs(this.context);

            // Gives the calling thread a Looper if it lacks one, which the observer's Handler
            // created afterwards in initialize needs.
            if (Looper.myLooper()==null)
                Looper.prepare();

            Thread builder = new Thread(new CallLogCacheBuilder(this, uniqueLogs, callback));
            // With a callback the build runs on a new thread; without one, run executes it here
            // while this method holds the cache's lock.
            if (callback != null) {
                builder.start();
            }
            else {
                builder.run();
            }
        }
    }

    synchronized public void addListener(CallLogListener listener) {
        // Removing first keeps each listener once and moves a re-added one to the end of the
        // notification order.
        if (listeners.indexOf(listener) >= 0) listeners.remove(listener);
        listeners.add(listener);
    }

    synchronized public void setBuilding(boolean state) {
        building = state;
    }

    synchronized public void removeListener(CallLogListener listener) {
        if (listeners.indexOf(listener) >= 0) listeners.remove(listener);
    }

    /**
     * False while building, so container changes made by loadAll send no callbacks.
     */
    synchronized public boolean hasListeners() { return (listeners.size() > 0 && !isBuilding()); }

    synchronized public boolean isBuilding() { return building; }

    synchronized public boolean isCallLogEmpty() {
        return CallLogReader.countCalls(context) == 0;
    }

    /**
     * Returns the live container, whose lists all callers share.
     */
    synchronized public CallLogContainer getCache() { return container; }
}
