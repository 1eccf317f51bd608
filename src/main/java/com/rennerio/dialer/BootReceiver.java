/*
 * Reacts to the boot signal from the shared fab base receiver by starting the dialer's button
 * service through the same path the launcher activity uses.
 */
package com.rennerio.dialer;

import android.content.Context;

import com.rennerio.dialer.button.DialerService;
import com.rennerio.fab.BootBroadcastReceiver;
import com.rennerio.fab.ButtonService;

/**
 * Starts the dialer service when the device has booted.
 */
public class BootReceiver extends BootBroadcastReceiver {

    @Override
    protected void onBoot(Context context) {
        ButtonService.startApp(context, DialerService.class);
    }
}
