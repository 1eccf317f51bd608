/*
 * Listener handed to a call-log row's controller: when the action starts it re-enables the adapter
 * that CallPopupItem.onTap disabled, and cancellation does nothing.
 */
package com.rennerio.dialer.button.dial.popup;

import com.rennerio.fab.ui.ActionController;

class CallPopupListener implements ActionController.ActionListener {
    final CallPopupItem owner;

    CallPopupListener(CallPopupItem owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        owner.getAdapter().setEnabled(true);
    }

    @Override
    public void onCancel() {
    }
}
