/*
 * Routes log messages either to Android's Log or to Bugfender, chosen on each call by the
 * remoteLogging flag that init sets.
 */
package com.rennerio.util;

import android.content.Context;
import android.util.Log;

import com.bugfender.sdk.Bugfender;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Conditionaly log output to Bugfender remote server or to Android Studio.
 */
public class AppLogger {

    public static boolean remoteLogging = false;
    private static boolean bugfenderInitialized = false;


    public static void init(Context context, String key, boolean remote) {
        remoteLogging = remote;

        // Bugfender is set up at most once, and only the first time remote logging is requested; a
        // later call with remote false just switches output back to Android's Log.
        if(!bugfenderInitialized && remote) {
            // Bugfender Initialization
            bugfenderInitialized = true;
            Bugfender.init(context, key, false);
        }
    }

    public static void info(String tag, String msg) {
        if(!remoteLogging)
            Log.i(tag, msg);
        else
            Bugfender.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if(!remoteLogging)
            Log.w(tag,msg);
        else
            Bugfender.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if(!remoteLogging)
            Log.e(tag, msg);
        else
            Bugfender.e(tag, msg);
    }

    public static void errorWithException(String tag, String msg, Throwable t) {
        if(!remoteLogging) {
            Log.e(tag, msg, t);
        }
        else {
            // Bugfender takes only text here, so the stack trace is written into a string and
            // appended after the message.
            StringWriter writer = new StringWriter();
            t.printStackTrace(new PrintWriter(writer));
            Bugfender.e(tag, msg + "\n" + writer.toString());
        }
    }

}
