/*
 * Gets a country code in the background. It opens an HTTP connection to the configured server,
 * reads the whole reply, and takes the "country" field from the JSON. Every kind of failure is
 * turned into a null result. Each call starts its own thread, and the callback runs on that
 * thread.
 */
package com.rennerio.geo;

import com.rennerio.util.AppLogger;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Finds the country of this device's public address through an IP-lookup server, which answers
 * JSON with a "country" field.
 */
public class IpLookup {

    /**
     * The lookup server's address, a setting; while it is unset the country is unknown.
     */
    public static String serverUrl;

    public interface Callback {
        void onResult(String country);
    }

    /**
     * The callback runs on a background thread, with null when the country is unknown or the
     * lookup fails.
     */
    public static void fetchIpInfo(Callback callback) {
        // A new thread is made for every call. There is no pooling and no cancelling.
        new Thread(new LookupTask(callback)).start();
    }

    /**
     * Blocks until the reply arrives or a timeout fires, so call it off the main thread. Null
     * serverUrl, network errors, bad JSON and an empty body all end in the catch block and return
     * null.
     */
    static String lookup() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            // Connecting and reading each have their own 5 second limit, so one lookup can take
            // about 10 seconds at most.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try (InputStream in = conn.getInputStream()) {
                // The delimiter "\\A" matches only at the start of input, so next() returns the
                // whole body in one piece. An empty body makes next() throw, which is caught
                // below.
                String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                String country = new JSONObject(body).optString("country");
                // optString returns "" when the field is missing, and this turns that into null.
                return country.isEmpty() ? null : country;
            }
        } catch (Exception e) {
            AppLogger.errorWithException("IP_LOOKUP", "lookup", e);
            return null;
        }
    }

    private static class LookupTask implements Runnable {
        final Callback callback;

        LookupTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Runs on the lookup thread, so a callback that changes the UI must post to the main
            // thread itself.
            callback.onResult(lookup());
        }
    }
}
