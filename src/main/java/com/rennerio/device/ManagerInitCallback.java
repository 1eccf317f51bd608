/*
 * Finishes initialization once the country code is stored. It loads the calling prefix from
 * DeviceInfo, then runs the caller's callback on the main thread: directly when it is already
 * there, otherwise by posting a MainThreadRunnable. A null callback is skipped.
 */
package com.rennerio.device;

import android.os.Handler;
import android.os.Looper;

import com.rennerio.util.AppLogger;

class ManagerInitCallback implements DeviceReadyCallback {

    final DeviceManager manager;
    final DeviceReadyCallback callback;

    ManagerInitCallback(DeviceManager manager, DeviceReadyCallback callback) { this.manager = manager; this.callback = callback; }

    @Override public void onComplete() {
        PhonePrefix.loadFromDevice(this.manager.appContext);
        if(this.callback != null) {
            if (Thread.currentThread() != Looper.getMainLooper().getThread())
                new Handler(Looper.getMainLooper()).post(new MainThreadRunnable(this));
            else
                this.callback.onComplete();
        }
        AppLogger.info("DeviceManager", "Device Manager Initialized...");
    }

}
