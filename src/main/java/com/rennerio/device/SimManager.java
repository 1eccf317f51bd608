/*
 * Keeps the device's SIM list and whether the phone has more than one slot. Call loadSims before
 * anything else, because both fields are only set there.
 */
package com.rennerio.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.rennerio.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's SIMs as read from TelephonyManager. The first entry is the active SIM; it is there
 * even without a SIM, with its fields unset.
 */
public class SimManager {
    private final Context context;
    /**
     * Null until loadSims runs. After that it always holds at least one entry.
     */
    public List<SimInfo> sims;
    /**
     * Stays false below API 23, or when the telephony lookup throws.
     */
    public boolean dualSim = false;

    public SimManager(Context context) {
        this.context = context;
    }

    public void loadSims() {
        // Every call builds a new list, so any entries from an earlier load are dropped.
        sims = new ArrayList<>();
        sims.add(new SimInfo(context));
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getPhoneCount exists only from API 23, and the short-circuit keeps it from being
            // called on older systems.
            dualSim = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && telephonyManager.getPhoneCount() > 1;
        } catch (Exception e) {
            // A failure here is only logged. The list still holds its one entry.
            AppLogger.errorWithException("SIM_MANAGER", "loadSims", e);
        }
    }

    public SimInfo getActiveSim() {
        // Throws if loadSims has not run yet, because sims is still null.
        return sims.get(0);
    }
}
