/*
 * Coordinates device setup and outgoing calls from one shared instance. Initialization loads the
 * SIMs, takes a country code from the active SIM or else from an IP lookup, and stores it. Through
 * ManagerInitCallback it then loads the calling prefix before the caller's callback runs.
 * originateCall builds the call intent from that state: the stored active slot, the SIM manager's
 * dual-SIM flag and the loaded calling code.
 */
package com.rennerio.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.rennerio.util.AppLogger;
import com.rennerio.util.PermissionHelper;
import com.rennerio.geo.IpLookup;

import java.util.Locale;

public class DeviceManager {

    private static DeviceManager instance;
    Context appContext;

    private SimManager simManager;

    /**
     * Only the first call builds the instance and starts loading; later calls just run the
     * callback at once, and getInstance returns null until the first call has happened.
     */
    public static void initialize(Context context, DeviceReadyCallback callback) {
        if(instance == null) {
            instance = new DeviceManager(context);
            instance.loadSims(callback);
        }
        else {
            if(callback != null)
                callback.onComplete();
        }
    }

    public static DeviceManager getInstance() {
        return instance;
    }

    public DeviceManager(Context context) {
        this.appContext = context;
    }

    public void loadSims(DeviceReadyCallback callback) {
        // The SIMs are loaded first because setCountryCode reads the active SIM's country.
        this.simManager = new SimManager(this.appContext);
        this.simManager.loadSims();
        // Set Country Code after SIMS:
        this.setCountryCode(new ManagerInitCallback(this, callback));
    }

    public SimManager getSimManager() {
        return this.simManager;
    }

    public SimInfo getSimInfo() {
        return this.simManager.getActiveSim();
    }

    /**
     * Throws when loadSims has not run; an empty SIM list gives false, and otherwise the result
     * depends only on whether the first SIM reports a country code.
     */
    public boolean hasSim() {
        if(this.simManager == null || this.simManager.sims == null)
            throw new NullPointerException("SIMS have not been initialized!");

        return this.simManager.sims.size() > 0 ? this.simManager.sims.get(0).countryCode != null : false;
    }

    /**
     * Each path ends by running the callback: directly when the SIM has a code, through
     * CountryCodeResolver after the IP lookup, or from the catch when anything throws, such as a
     * null active SIM.
     */
    private void setCountryCode(DeviceReadyCallback callback) {
        try {
            DeviceInfo info = DeviceInfoStore.getInstance().load(this.appContext);

            AppLogger.info("DeviceManager", "setCountryCode. Info is NULL? " + (info == null));

            if(info != null) {
                SimInfo sim = this.getSimInfo();
                if (sim.countryCode != null && !sim.countryCode.equals("")) {
                    AppLogger.info("DeviceManager", "SIM has CountryCode...");
                    info.setCountryCode(sim.countryCode.toUpperCase());
                    // Save:
                    DeviceInfoStore.getInstance().save(this.appContext, info);

                    // Done:
                    callback.onComplete();
                }
                else {
                    // The SIM gave no country code, so resolve it via IP lookup.
                    IpLookup.fetchIpInfo(new CountryCodeResolver(this, callback));
                }
            }
            else
                callback.onComplete();
        }
        catch(Exception e) {
            AppLogger.errorWithException("DeviceManager", "setCountryCode", e);
            callback.onComplete();
        }
    }

    final Locale getLocale() {
        // API 24 and later take the first entry of the locale list, while older versions read the
        // single configuration locale.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                this.appContext.getResources().getConfiguration().getLocales().get(0) :
                this.appContext.getResources().getConfiguration().locale;
    }

    // Vendor-specific intent extras that select the SIM slot for a call:
    private static final String[] extraSlotKeys =
            { "extra_asus_dial_use_dualsim",
            "com.android.phone.extra.slot",
            "slot",
            "simslot",
            "sim_slot",
            "subscription",
            "subscription_id",
            "Subscription",
            "Subscription_id",
            "phone",
            "com.android.phone.DialingMode",
            "simSlot",
            "slot_id",
            "simId",
            "simnum",
            "phone_type",
            "slotId",
            "slotIdx"};

    /**
     * Originate a call through the default phone application.
     *
     * @return 0 when the call was started, 1 for a private number, 2 without the CALL_PHONE
     * permission, 3 on error.
     */
    public int originateCall(String NR) {
        // Any exception below, including a null number or SIMs that were never loaded, ends in the
        // catch and returns 3.
        try {
            // Has PHONE_CALL permission?
            boolean hasPermission = PermissionHelper.checkAndRequestPermission(appContext, Manifest.permission.CALL_PHONE, 52322);

            // The helper has already asked the user for the permission, so the call is not placed
            // now.
            if (!hasPermission)
                return 2;

            if (NR.startsWith("~"))
                NR = NR.substring(1);

            // Private number?
            if(PrivateNumberChecker.isPrivateNumber(NR)) {
                AppLogger.warn("DeviceManager", "Attempting to call private number: " + NR);
                return 1;
            }

            // Number has country code?
            String callingCode = PhonePrefix.callingCode;
            // callingCode has no plus sign, so with "49" loaded, "49301234" becomes "+49301234"
            // while "0301234" stays unchanged.
            if(callingCode != null && !callingCode.equals("") && NR.startsWith(callingCode))
                NR = "+" + NR;

            AppLogger.info("DeviceManager", "ORIGINATE: " + NR + ", COUNTRY: " + callingCode);

            Intent I = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + NR));
            // This flag is required when the context that starts the activity is not itself an
            // Activity.
            I.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            DeviceInfo info = DeviceInfoStore.getInstance().load(appContext);
            boolean hasSIMs = info.getSim0Number() != null || info.getSim1Number() != null;

            // Slot extras are added only on a dual-SIM device that has at least one stored SIM
            // number.
            if(this.simManager.dualSim && hasSIMs) {
                int activeSlot = info.getActiveSlot();
                I.putExtra("com.android.phone.force.slot", true);
                I.putExtra("Cdma_Supp", true);
                AppLogger.info("DeviceManager", "DUAL SIM VERIFIED. SLOT: " + activeSlot + ", NR: " + info.getActiveNumber());
                // Every key gets the same slot index, so whichever key the dialer reads sees the
                // stored slot.
                for (String key : extraSlotKeys) {
                    I.putExtra(key, activeSlot);
                }
                // The phone account handle uses the same index; if that lookup throws, for example
                // when there is no handle at that index, the error is logged and the call goes out
                // without it.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        I.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", PhoneAccountHelper.getPhoneAccountHandles(this.appContext).get(activeSlot));
                }
                catch(Exception e) {
                    AppLogger.errorWithException("DeviceManager", "originateCall", e);
                }
            }

            appContext.startActivity(I);

        }
        catch(Exception e) {
            AppLogger.errorWithException("DeviceManager", "originateCall", e);
            return 3;
        }
        return 0;
    }
}
