package com.rennerio.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermissionHelper {

    /**
     * Returns whether the permission is granted, requesting it from the user if it is not.
     */
    public static boolean checkAndRequestPermission(Context context, String perm, int requestCode) {
        boolean hasPerm = ActivityCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
        if (!hasPerm) {
            AppLogger.info("PERMISSIONS", "RINGO does not have " + perm + " permission. Requesting...");
            // The context must be an Activity, or this cast throws ClassCastException.
            ActivityCompat.requestPermissions((Activity)context, new String[]{perm}, requestCode);
        }
        // Returns the state from before the request. The user answers later, so a false result
        // needs a retry.
        return hasPerm;
    }
}
