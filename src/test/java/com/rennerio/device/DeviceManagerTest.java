/*
 * Robolectric tests of the device setup. They cover where the stored country comes from, how that
 * country gives the calling code used to normalise numbers, and how a call is started on a
 * dual-SIM device. IpLookupServer serves the IP lookup locally, and its address goes into the
 * static IpLookup.serverUrl. The SIM is driven through the application's TelephonyManager shadow.
 * Each test sets both of these before it launches the app or runs setUp.
 */
package com.rennerio.device;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.rennerio.fab.events.CallRecord;
import com.rennerio.geo.IpLookup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import host.AppHost;
import host.IpLookupServer;

import static host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    /**
     * serverUrl is static, so without this reset one test's server address would carry over into
     * later tests.
     */
    @After
    public void unsetServer() {
        IpLookup.serverUrl = null;
    }

    @Test
    public void startStoresTheCountryFromTheIpLookupAndNormalisesWithItsCallingCode() throws Exception {
        try (IpLookupServer ip = new IpLookupServer(Collections.singletonMap("127.0.0.0/8", "AT"))) {
            AppHost host = new AppHost();
            // With no SIM, the SIM cannot supply a country, so the IP lookup has to.
            sim().setSimState(TelephonyManager.SIM_STATE_ABSENT);
            IpLookup.serverUrl = ip.url();
            // Cleared so the wait below ends only when this start has set a fresh calling code.
            PhonePrefix.callingCode = null;

            host.launch();
            // The lookup finishes on a background thread, so the test idles until the calling code
            // appears.
            idleUntil(() -> PhonePrefix.callingCode != null);

            String json = host.app.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getString("info", null);
            assertEquals("AT", DeviceInfo.fromJson(json).getCountryCode());
            // "AT" maps to the international calling code 43.
            assertEquals("43", PhonePrefix.callingCode);
            // Trace: "0664 123456" loses its space and leading 0 to give 664123456, and 43 is put
            // in front to give 43664123456.
            assertEquals("43664123456", CallRecord.normalizeNumber("0664 123456"));
        }
    }

    @Test
    public void countryComesFromTheSimElseTheIpLookupElseTheLocale() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The locale is set to Italy so that the last fallback gives "IT", which differs from both
        // the SIM value and the lookup value.
        RuntimeEnvironment.setQualifiers("it-rIT");
        try (IpLookupServer ip = new IpLookupServer(Collections.singletonMap("127.0.0.0/8", "de"))) {
            IpLookup.serverUrl = ip.url();
            sim().setSimState(TelephonyManager.SIM_STATE_READY);
            sim().setSimCountryIso("fr");
            // The SIM's "fr" comes first even though a lookup server is available, and it is
            // stored upper-cased.
            assertEquals("FR", setUp(app));

            // Both SIM-side country values are blanked, so the check has to fall through to the IP
            // lookup.
            sim().setSimCountryIso("");
            sim().setNetworkCountryIso("");
            assertEquals("DE", setUp(app)); // upper-cased
        }
        // The server is closed when the try block ends, but serverUrl still points at it. The
        // lookup fails, and the locale's country is used.
        assertEquals("IT", setUp(app)); // the server is down
    }

    /** A dual-SIM device with stored SIM numbers and slot 1 active. */
    @Test
    public void originateCallDropsTheTildeAddsDualSimExtrasAndNeedsThePermission() {
        AppHost host = new AppHost();
        // Two slots make SimManager report dualSim on API 23 and above.
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(2);
        TelecomManager telecom = (TelecomManager) host.app.getSystemService(Context.TELECOM_SERVICE);
        PhoneAccountHandle[] slots = new PhoneAccountHandle[2];
        for (int i = 0; i < 2; i++) {
            // Both handles use the same component and differ only in their id, so the assertion
            // below can tell which slot the call used.
            slots[i] = new PhoneAccountHandle(new ComponentName("com.android.phone", "Sim"), "sim" + i);
            telecom.registerPhoneAccount(PhoneAccount.builder(slots[i], "SIM " + i)
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build());
            shadowOf(telecom).enablePhoneAccount(slots[i], true);
        }
        // The stored info chooses slot 1, and originateCall must carry that slot in its extras.
        host.app.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).edit()
                .putString("info", "{\"sim0Number\":\"5550100001\",\"sim1Number\":\"5550100002\",\"activeSlot\":1}").commit();
        host.launch();
        DeviceManager device = DeviceManager.getInstance();

        // 0 means success. The "~" is removed before the number becomes the tel: URI.
        assertEquals(0, device.originateCall("~5550100100"));
        Intent call = shadowOf(host.app).getNextStartedActivity();
        assertEquals("tel:5550100100", call.getDataString());
        // The slot is asserted under several extra keys, plus the phone account handle, because
        // the intent carries all of them.
        assertTrue(call.getBooleanExtra("com.android.phone.force.slot", false));
        assertEquals(1, call.getIntExtra("com.android.phone.extra.slot", -1));
        assertEquals(1, call.getIntExtra("simSlot", -1));
        assertEquals(slots[1], call.getParcelableExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE"));

        // Without CALL_PHONE nothing is started (the request needs an Activity, so from the service it ends as an error).
        shadowOf(host.app).denyPermissions(Manifest.permission.CALL_PHONE);
        // Any nonzero result counts as failure, and the next line checks that no activity was
        // started.
        assertNotEquals(0, device.originateCall("5550100100"));
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    /** Runs the device setup as the app's start does and answers the country it stored. */
    private static String setUp(Context app) throws InterruptedException {
        // Set by the callback. The caller waits on it because the setup finishes asynchronously.
        final AtomicBoolean done = new AtomicBoolean();
        // A new DeviceManager is made on every call, so each call resolves the country again from
        // the current SIM, server and locale.
        new DeviceManager(app).loadSims(new DeviceReadyCallback() {
            @Override public void onComplete() { done.set(true); }
        });
        idleUntil(done::get);
        return DeviceInfoStore.getInstance().load(app).getCountryCode();
    }

    /**
     * Returns the shadow of the application's own TelephonyManager, so changes made here are what
     * the code under test reads.
     */
    private static ShadowTelephonyManager sim() {
        return shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
    }

}
