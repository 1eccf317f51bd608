/*
 * Takes a snapshot of the default SIM through TelephonyManager when a context is given, and each
 * text field prefers the SIM's value but falls back to the network's when the SIM value is null or
 * empty. Only a ready SIM is read; every other state leaves the defaults, and the no-argument
 * constructor builds an empty record.
 */
package com.rennerio.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.rennerio.util.AppLogger;

public class SimInfo {
    public boolean simDetected = false;
    /**
     * Set when the logo server flags this SIM's carrier with x-star.
     */
    public boolean star = false;

    public String operatorCode;
    public String operatorName;
    public String countryCode;
    public String phoneNumber;
    public String serialNumber;

    public int subscriptionId;
    public int simCount;

    /**
     * Only null counts as missing, so an empty country string still returns true.
     */
    public boolean hasCountryCode() { return countryCode != null; }

    public SimInfo() { this(null); }

    public SimInfo(Context context) {
        if(context != null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // States that are not listed, such as not-ready, fall through the switch without a
                // log entry.
                switch (telephonyManager.getSimState()) {
                    case TelephonyManager.SIM_STATE_READY:
                        String simCode = telephonyManager.getSimCountryIso();
                        String networkCode = telephonyManager.getNetworkCountryIso();
                        // A SIM ISO of "" with a network ISO of "fr" yields "fr"; these are
                        // lower-case ISO codes, which DeviceManager upper-cases before storing.
                        this.countryCode = simCode == null || simCode.equals("") ? networkCode : simCode;

                        simCode = telephonyManager.getSimOperator();
                        networkCode = telephonyManager.getNetworkOperator();
                        this.operatorCode = simCode == null || simCode.equals("") ? networkCode : simCode;

                        simCode = telephonyManager.getSimOperatorName();
                        networkCode = telephonyManager.getNetworkOperatorName();
                        this.operatorName = simCode == null || simCode.equals("") ? networkCode : simCode;

                        // These reads can throw a SecurityException when the app lacks the phone
                        // permission; the catch keeps the values already read, but simDetected
                        // stays false because it is assigned last.
                        this.serialNumber = telephonyManager.getSimSerialNumber();
                        this.phoneNumber = telephonyManager.getLine1Number();
                        // These are fixed at 1 because this constructor only ever describes one
                        // SIM.
                        this.subscriptionId = 1;
                        this.simCount = 1;
                        this.simDetected = true;

                        AppLogger.info("SIM_INFO", "ADDING SINGLE SIM - " + this.toString());
                        break;
                    case TelephonyManager.SIM_STATE_UNKNOWN:
                        AppLogger.info("SIM_INFO", "SIM_STATE_UNKNOWN");
                        break;
                    case TelephonyManager.SIM_STATE_ABSENT:
                        AppLogger.info("SIM_INFO", "SIM_STATE_ABSENT");
                        break;
                    case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                        AppLogger.info("SIM_INFO", "SIM_STATE_NETWORK_LOCKED");
                        break;
                    case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                        AppLogger.info("SIM_INFO", "SIM_STATE_PIN_REQUIRED");
                        break;
                    case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                        AppLogger.info("SIM_INFO", "SIM_STATE_PUK_REQUIRED");
                        break;
                }
            } catch (Exception e) {
                AppLogger.errorWithException("SIM_INFO", "Error", e);
            }
        }
    }

    @Override
    public String toString() {
        return simCount + ". TEL: " + phoneNumber + ", COUNTRY: " + countryCode + ", OPERATOR: " + operatorName + ", CODE: " + operatorCode + ", SERIAL: " + serialNumber + ", ID: " + subscriptionId;
    }

}
