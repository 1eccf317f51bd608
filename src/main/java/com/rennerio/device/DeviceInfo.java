/*
 * Holds a device identifier, the details of two SIM slots, the active slot and a country code, and
 * turns the whole object into one JSON string with Gson and back so that DeviceInfoStore can
 * persist it.
 */
package com.rennerio.device;

import com.google.gson.Gson;
import com.rennerio.util.AppLogger;

/**
 * Stores Phone/Sim information for originating calls.
 */
public class DeviceInfo {

    private String uuid;

    // SIM identification:
    private Long sim0SubscriptionId = 0l;
    private String sim0Serial;
    private String sim0Operator;
    private String sim0Number;

    private Long sim1SubscriptionId = 0l;
    private String sim1Serial;
    private String sim1Operator;
    private String sim1Number;

    // The active SIM slot:
    private Integer activeSlot = 0;

    // Flags for installed SIMs:
    private boolean sim0Active = false;
    private boolean sim1Active = false;

    private Long lastUpdated = 0l;
    private String countryCode;

    public String toJson() {
        String result = null;
        try {
            // Gson reads every declared field here, including the private ones with no getters, so
            // all of them end up in the stored JSON.
            result = new Gson().toJson(this);
        }
        catch(Exception e) {
            AppLogger.errorWithException("DEVICE_INFO", "serialize", e);
        }
        return result;
    }

    public static DeviceInfo fromJson(String input) {
        DeviceInfo result = null;
        try {
            // A null input returns null without calling Gson, and malformed JSON is logged and
            // also returns null, which DeviceInfoStore treats as having no stored data; Gson
            // builds the object through the implicit no-argument constructor, so any field missing
            // from the JSON keeps its initial value.
            result = input == null ? null : new Gson().fromJson(input, DeviceInfo.class);
        }
        catch(Exception e) {
            AppLogger.errorWithException("DEVICE_INFO", "deserialize", e);
        }
        return result;

    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    // Get the number of the currently active SIM.
    public String getActiveNumber() {
        // Slot 0 selects the first SIM's number, and any other slot value selects the second SIM's
        // number.
        return activeSlot == 0 ? sim0Number : sim1Number;
    }

    public Integer getActiveSlot() {
        return activeSlot;
    }

    public String getSim0Number() {
        return sim0Number;
    }

    public String getSim1Number() {
        return sim1Number;
    }

    @Override
    public String toString() {
        String result = "SIM 0: " + sim0Number + ", " + sim0Serial + ", " + sim0Operator + ", " + sim0SubscriptionId + "\n";
        result += "SIM 1: " + sim1Number + ", " + sim1Serial + ", " + sim1Operator + ", " + sim1SubscriptionId + "\n";
        result += "CURRENT: " + getActiveSlot();
        return result;
    }
}
