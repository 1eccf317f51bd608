/*
 * Receives the close-system-dialogs broadcast and passes it to the service that owns it, so the
 * service's reset logic runs each time.
 */
package com.rennerio.fab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Resets the service when the system dialogs close, as the home key does.
 */
class DialogCloseReceiver extends BroadcastReceiver {
    /**
     * Kept so that every broadcast goes to the one service that created this receiver.
     */
    final ButtonService service;

    DialogCloseReceiver(ButtonService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not checked, so any broadcast this receiver is registered for causes a
        // reset.
        service.onReset();
    }
}
