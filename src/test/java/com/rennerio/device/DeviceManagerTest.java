package com.rennerio.device;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    /** A dual-SIM device with stored SIM numbers and slot 1 active. */
    @Test
    public void originateCallDropsTheTildeAddsDualSimExtrasAndNeedsThePermission() {
        AppHost host = new AppHost();
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(2);
        TelecomManager telecom = (TelecomManager) host.app.getSystemService(Context.TELECOM_SERVICE);
        PhoneAccountHandle[] slots = new PhoneAccountHandle[2];
        for (int i = 0; i < 2; i++) {
            slots[i] = new PhoneAccountHandle(new ComponentName("com.android.phone", "Sim"), "sim" + i);
            telecom.registerPhoneAccount(PhoneAccount.builder(slots[i], "SIM " + i)
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build());
            shadowOf(telecom).enablePhoneAccount(slots[i], true);
        }
        host.app.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).edit()
                .putString("info", "{\"sim0Number\":\"5550100001\",\"sim1Number\":\"5550100002\",\"activeSlot\":1}").commit();
        host.launch();
        DeviceManager device = DeviceManager.getInstance();

        assertEquals(0, device.originateCall("~5550100100"));
        Intent call = shadowOf(host.app).getNextStartedActivity();
        assertEquals("tel:5550100100", call.getDataString());
        assertTrue(call.getBooleanExtra("com.android.phone.force.slot", false));
        assertEquals(1, call.getIntExtra("com.android.phone.extra.slot", -1));
        assertEquals(1, call.getIntExtra("simSlot", -1));
        assertEquals(slots[1], call.getParcelableExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE"));

        // Without CALL_PHONE nothing is started (the request needs an Activity, so from the service it ends as an error).
        shadowOf(host.app).denyPermissions(Manifest.permission.CALL_PHONE);
        assertNotEquals(0, device.originateCall("5550100100"));
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
