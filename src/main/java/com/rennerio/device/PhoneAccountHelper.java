/*
 * Asks the telecom system service for the accounts that can place calls and returns that list
 * exactly as the service gives it.
 */
package com.rennerio.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import java.util.List;

/**
 * The call-capable phone accounts, one for each SIM slot in slot order.
 */
public class PhoneAccountHelper {

    /**
     * Only the lint permission check is turned off here, so the caller must already hold the
     * permission that the call needs.
     */
    @SuppressLint("MissingPermission")
    public static List<PhoneAccountHandle> getPhoneAccountHandles(Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return telecomManager.getCallCapablePhoneAccounts();
    }
}
