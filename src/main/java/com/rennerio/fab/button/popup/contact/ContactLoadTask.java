package com.rennerio.fab.button.popup.contact;

import com.rennerio.fab.button.popup.ContactViewHolder;
import com.rennerio.fab.button.popup.PageIndicator;
import com.rennerio.fab.events.CallRecord;

/**
 * Carries the row view, call record and name so that the later removal task can restore that row's
 * text and clear its pending entry.
 */
class ContactLoadTask implements Runnable {

    final CallLogStrategy owner;
    final PageIndicator popup;
    final ContactViewHolder popupView;
    final CallRecord item;
    final String name;

    ContactLoadTask(CallLogStrategy owner, PageIndicator popup, ContactViewHolder popupView, CallRecord item, String name) {
        this.owner = owner;
        this.popup = popup;
        this.popupView  = popupView;
        this.item = item;
        this.name = name;
    }
    @Override
    public void run() {
        popup.setListener(new ContactLoadCallback(this));
    }
}
