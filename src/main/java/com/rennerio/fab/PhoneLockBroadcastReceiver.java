/*
 * Receiver that registers itself on construction for user-present, screen-off and screen-on
 * broadcasts and turns them into lock and unlock calls on a listener. Screen off counts as a lock
 * only when the keyguard restricts input, screen on counts as an unlock only when it does not, and
 * user present is always an unlock. Errors from registering, unregistering and handling are
 * logged, never thrown.
 */
package com.rennerio.fab;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.rennerio.util.AppLogger;

public class PhoneLockBroadcastReceiver extends BroadcastReceiver {

    private Context context;
    private PhoneLockListener listener;

    public interface PhoneLockListener {
        void onLock();
        void onUnlock();
    }

    public PhoneLockBroadcastReceiver(Context context, PhoneLockListener listener) {
        this.context = context;
        this.listener = listener;
        register();
    }

    private void register() {
        // If registration fails, the object still exists but receives nothing, and a later
        // unregister logs the resulting exception.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(this, filter);
        } catch (Exception e) {
            AppLogger.errorWithException("PhoneLock", "register", e);

        }
    }

    public void unregister() {
        try {
            AppLogger.info("PhoneLock", "unregister. Context is NULL: " + (context == null));

            context.unregisterReceiver(this);
        } catch (Exception e) {
            AppLogger.errorWithException("PhoneLock", "unregister", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                listener.onUnlock();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                if(km.inKeyguardRestrictedInputMode()) {
                    listener.onLock();
                }
            } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                // With no keyguard active, screen on reports an unlock at once; with one active,
                // the unlock waits for user present.
                if (!(km.inKeyguardRestrictedInputMode())) {
                    listener.onUnlock();
                }
            }
        } catch (Exception e) {
            AppLogger.errorWithException("PhoneLock", "onReceive", e);
        }
    }
}
