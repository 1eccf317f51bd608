/*
 * Single completion signal, run when device initialization has finished.
 */
package com.rennerio.device;

public interface DeviceReadyCallback {
    void onComplete();
}
