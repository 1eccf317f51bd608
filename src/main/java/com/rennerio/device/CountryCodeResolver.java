/*
 * Receives the country from an IP lookup and falls back to the device locale when none arrives. It
 * stores the country upper-cased in the persisted DeviceInfo, and in every case, even when
 * something throws, it ends by running the wrapped DeviceReadyCallback.
 */
package com.rennerio.device;

import com.rennerio.util.AppLogger;
import com.rennerio.geo.IpLookup;

class CountryCodeResolver implements IpLookup.Callback {
    final DeviceManager manager;
    final DeviceReadyCallback callback;
    CountryCodeResolver(DeviceManager manager, DeviceReadyCallback callback) { this.manager = manager; this.callback = callback; }

    @Override
    public void onResult(String country) {
        try {
            if (country == null) {
                country = this.manager.getLocale().getCountry();
            }
            if (country != null) {
                country = country.toUpperCase();
                DeviceInfo info = DeviceInfoStore.getInstance().load(this.manager.appContext);
                info.setCountryCode(country);
                DeviceInfoStore.getInstance().save(this.manager.appContext, info);
            } else {
                AppLogger.warn("DeviceManager", "Could not retrieve country code for device!");
            }
        }
        catch(Exception e) {
            AppLogger.errorWithException("DeviceManager", "ExecuteIP", e);
        }
        finally {
            // This runs in finally so that initialization goes on even when the lookup, the load
            // or the save fails.
            callback.onComplete();
        }
    }
}
