/*
 * Listener handed to a contact row's controller: when the action starts it re-enables the adapter
 * that PlainPopupItem.onTap disabled, and cancellation does nothing.
 */
package com.rennerio.dialer.button.dial.popup;

import com.rennerio.fab.ui.ActionController;

class PlainPopupListener implements ActionController.ActionListener {
    final PlainPopupItem owner;

    PlainPopupListener(PlainPopupItem owner) {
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
