/*
 * Base receiver that passes every broadcast it gets to the subclass's onBoot with the receiving
 * context, without checking the intent's action.
 */
package com.rennerio.fab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BootBroadcastReceiver extends BroadcastReceiver {

    abstract protected void onBoot(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        onBoot(context);
    }
}
