package com.rennerio.fab.button.popup.contact;

import com.rennerio.fab.button.popup.ContactViewHolder;
import com.rennerio.fab.button.popup.PageIndicator;
import com.rennerio.fab.events.CallRecord;

/**
 * Carries the row, call record and pending key so that the later removal task can restore that
 * row's text and clear its pending entry.
 */
class ContactLoadTask implements Runnable {

    final CallLogStrategy owner;
    final PageIndicator indicator;
    final ContactViewHolder holder;
    final CallRecord record;
    final String key;

    ContactLoadTask(CallLogStrategy owner, PageIndicator indicator, ContactViewHolder holder, CallRecord record, String key) {
        this.owner = owner;
        this.indicator = indicator;
        this.holder = holder;
        this.record = record;
        this.key = key;
    }
    @Override
    public void run() {
        indicator.setListener(new ContactLoadCallback(this));
    }
}
