/*
 * Persists a single DeviceInfo as JSON under one key in a private SharedPreferences file, behind
 * one lazily created shared instance.
 */
package com.rennerio.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gets/Sets a persistent DeviceInfo object with the configuration of a physical device.
 */
public class DeviceInfoStore {

    private static DeviceInfoStore instance;

    public static DeviceInfoStore getInstance() {
        if(instance == null)
            instance = new DeviceInfoStore();
        return instance;
    }

    private DeviceInfoStore() {}

    public DeviceInfo load(Context context) {
        String json = this.getPreferences(context, "deviceInfo").getString("info", null);
        DeviceInfo result = DeviceInfo.fromJson(json);
        // Missing or unparsable data yields a fresh object whose identifier is 32 upper-case hex
        // digits; that object is not saved here, so another load with no save in between produces
        // a different identifier.
        if(result == null) {
            result = new DeviceInfo();
            result.setUuid(UUID.randomUUID().toString().replaceAll("-", "").toUpperCase());
        }
        return result;
    }

    public void save(Context context, DeviceInfo info) {
        SharedPreferences.Editor editor = this.getPreferences(context, "deviceInfo").edit();
        editor.putString("info", info.toJson());
        editor.apply();
    }

    private SharedPreferences getPreferences(Context context, String key) {
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }
}
