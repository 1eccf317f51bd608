/*
 * Holds call log entries newest first, folding repeat calls from one number into a single entry,
 * plus a separate pending list that a pause flag can hide. recordCall is the way in: it finds the
 * newest entry whose number matches, then either refreshes it, moving it to the top, or adds a new
 * entry at index 0, and reports the change to CallLogCache's listeners unless a build is running.
 * requestCount and addedCount count recorded calls and created entries; clear resets both along
 * with the entries.
 */
package com.rennerio.fab.events;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class CallLogContainer {
    private boolean paused = false;
    private boolean mergeEnabled = false;
    private List<CallLogEntry> pending = new ArrayList<>();

    /**
     * Calls accepted by recordCall, not counting repeats of a call id; CallLogCache compares it
     * with the provider's row count. With merging on, three calls from one number give
     * requestCount 3 but addedCount 1.
     */
    public int requestCount = 0;
    public int addedCount = 0;
    public List<CallLogEntry> entries = new ArrayList<>();

    public static class CallLogEntry {
        private CallRecord record;
        public Uri lookupUri;
        public int useCount = 0;
        /**
         * Ids of every call merged into this entry; deleting the entry deletes all of them.
         */
        public List<Integer> callIds = new ArrayList<>();

        public CallLogEntry(CallRecord record) {
            setRecord(record);
        }

        public synchronized CallRecord getRecord() { return record; }

        public synchronized void setRecord(CallRecord record) {
            this.record = record;
            callIds.add(record.id);
            useCount++;
        }

        /**
         * Entries are equal when their current records share a call id, which indexOf in
         * refreshEntry relies on.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof CallLogEntry && ((CallLogEntry)obj).record.id == record.id;
        }
    }

    public CallLogContainer(boolean merge) {
        this.mergeEnabled = merge;
    }

    private synchronized CallLogEntry refreshEntry(CallLogEntry entry, CallRecord record) {
        boolean notify = CallLogCache.getInstance().hasListeners();
        int idx = entries.indexOf(entry);
        // An entry below the top moves to index 0 and is reported as a move; one already at the
        // top stays and is reported through onRemoved at its index.
        if (idx > 0) {
            entries.remove(idx);
            entry.setRecord(record);
            entries.add(0, entry);
            if (notify) CallLogCache.getInstance().onMoved(entry, idx, 0);
        }
        else {
            entry.setRecord(record);
            if (notify) CallLogCache.getInstance().onRemoved(entry, idx);
        }
        return entry;
    }

    private synchronized CallLogEntry findEntry(CallRecord record) {
        for (CallLogEntry entry : entries) {
            // Scans from index 0, so the newest entry whose number matches by CallRecord.equals
            // wins.
            if (entry.record.equals(record)) return entry;
        }
        return null;
    }

    private synchronized CallLogEntry addEntry(CallRecord record, String lookupUri) {
        boolean notify = CallLogCache.getInstance().hasListeners();
        CallLogEntry entry = new CallLogEntry(record);
        entry.lookupUri = lookupUri == null ? null : Uri.parse(lookupUri);
        entries.add(0, entry);
        addedCount++;
        if (notify) CallLogCache.getInstance().onAdded(entry);
        return entry;
    }

    public synchronized CallLogEntry recordCall(CallRecord record, String lookupUri) {
        requestCount++;
        CallLogEntry entry = findEntry(record);
        if (entry == null) {
            entry = addEntry(record, lookupUri);
        }
        else {
            // if this is the same record, don't add an entry
            if (record.id == entry.getRecord().id) {
                // Undo the increment so a re-read call is not counted twice.
                requestCount--;
            }
            else {
                // no merge, replace if missed or if different types or
                //  differential time is beyond threshold
                if (!mergeEnabled) {
                    // Without merging, a missed call joins the entry only if that entry is also
                    // missed and of the same type; otherwise it opens a new one.
                    if (record.isMissed()) {
                        if (entry.getRecord().isMissed() && record.callType == entry.getRecord().callType)
                            entry = refreshEntry(entry, record);
                        else
                            entry = addEntry(record, lookupUri);
                    }
                    else {
                        if (!entry.getRecord().isMissed() && record.callType == entry.getRecord().callType) {
                            // Answered calls of the same type join within five minutes: a call 4
                            // minutes 59 seconds after the entry's last record refreshes it, one 5
                            // minutes after adds a new entry.
                            if (record.date - entry.getRecord().date < 5*60*1000)
                                entry = refreshEntry(entry, record);
                            else
                                entry = addEntry(record, lookupUri);
                        }
                        else {
                            entry = addEntry(record, lookupUri);
                        }
                    }
                }
                // merge, refresh entry with latest record
                else {
                    entry = refreshEntry(entry, record);
                }
            }
        }
        return entry;
    }

    public synchronized void clear() {
        requestCount = 0;
        addedCount = 0;
        entries.clear();
    }

    public synchronized void setMergeEnabled(boolean value) {
        this.mergeEnabled = value;
    }

    public synchronized boolean isPending(CallLogEntry entry) {
        // While paused, pending entries read as not pending, so removePending does nothing and
        // hasPending is false.
        return (pending.indexOf(entry) >= 0 && !paused);
    }

    public synchronized boolean containsCall(CallRecord record) {
        for (CallLogEntry entry : entries) {
            if (entry.callIds.contains(record.id)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void clearPending() {
        pending.clear();
    }

    public synchronized void addPending(CallLogEntry entry) {
        if (!isPending(entry)) {
            pending.add(entry);
        }
    }

    /**
     * Set by DeleteCallLogTask around a deletion.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public synchronized List<CallLogEntry> getPending() {
        // Returns the live list, not a copy.
        return pending;
    }

    public synchronized void removePending(CallLogEntry entry) {
        if (isPending(entry)) pending.remove(entry);
    }

    public synchronized boolean hasPending() { return (pending.size() > 0 && !paused); }
}
