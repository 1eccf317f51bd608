/*
 * Runs after the callback's delay. It puts the call record's date text back into the row's detail
 * field, then removes the row's key from BaseStrategy's static pendingHandlers.
 */
package com.rennerio.fab.button.popup.contact;

class ContactRemoveTask implements Runnable {

    final ContactLoadCallback callback;

    ContactRemoveTask(ContactLoadCallback c) {
        callback = c;
    }

    @Override
    public void run() {

        callback.task.holder.detailText.setText(callback.task.record.getDateText());

        BaseStrategy.pendingHandlers.remove(callback.task.key);
    }
}
