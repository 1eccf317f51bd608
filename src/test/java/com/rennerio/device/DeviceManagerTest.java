package com.rennerio.device;

import android.content.Context;
import android.os.Looper;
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
import java.util.function.BooleanSupplier;

import host.AppHost;
import host.IpLookupServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    @After
    public void unsetServer() {
        IpLookup.serverUrl = null;
    }

    @Test
    public void startStoresTheCountryFromTheIpLookupAndNormalisesWithItsCallingCode() throws Exception {
        try (IpLookupServer ip = new IpLookupServer(Collections.singletonMap("127.0.0.0/8", "AT"))) {
            AppHost host = new AppHost();
            sim().setSimState(TelephonyManager.SIM_STATE_ABSENT);
            IpLookup.serverUrl = ip.url();
            PhonePrefix.callingCode = null;

            host.launch();
            idleUntil(() -> PhonePrefix.callingCode != null);

            String json = host.app.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getString("info", null);
            assertEquals("AT", DeviceInfo.fromJson(json).getCountryCode());
            assertEquals("43", PhonePrefix.callingCode);
            assertEquals("43664123456", CallRecord.normalizeNumber("0664 123456"));
        }
    }

    @Test
    public void countryComesFromTheSimElseTheIpLookupElseTheLocale() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.setQualifiers("it-rIT");
        try (IpLookupServer ip = new IpLookupServer(Collections.singletonMap("127.0.0.0/8", "de"))) {
            IpLookup.serverUrl = ip.url();
            sim().setSimState(TelephonyManager.SIM_STATE_READY);
            sim().setSimCountryIso("fr");
            assertEquals("FR", setUp(app));

            sim().setSimCountryIso("");
            sim().setNetworkCountryIso("");
            assertEquals("DE", setUp(app)); // upper-cased
        }
        try (IpLookupServer ip = new IpLookupServer(Collections.singletonMap("10.0.0.0/8", "DE"))) {
            IpLookup.serverUrl = ip.url();
            assertEquals("IT", setUp(app));
        }
    }

    /** Runs the device setup as the app's start does and answers the country it stored. */
    private static String setUp(Context app) throws InterruptedException {
        final AtomicBoolean done = new AtomicBoolean();
        new DeviceManager(app).loadSims(new DeviceReadyCallback() {
            @Override public void onComplete() { done.set(true); }
        });
        idleUntil(done::get);
        return DeviceInfoStore.getInstance().load(app).getCountryCode();
    }

    private static ShadowTelephonyManager sim() {
        return shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
    }

    /** Idles the main looper until a background thread has finished its part. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
