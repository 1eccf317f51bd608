/*
 * Reads and deletes rows of the system call log through the ContentResolver, turning each row into
 * a CallRecord. countCalls feeds CallLogCache's change checks, queryRecent supplies the newest
 * calls for incremental updates, and loadAll rebuilds CallLogCache's container from the whole log,
 * oldest call first, with names and photos from ContactCache. Every read checks READ_CALL_LOG
 * first and logs a warning instead of querying when it is missing; exceptions are logged and
 * swallowed, so callers get -1, a partial list or a partly filled container rather than an error.
 */
package com.rennerio.fab.events;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;

import com.rennerio.fab.cache.ContactCache;
import com.rennerio.fab.cache.ContactStore;
import com.rennerio.fab.cache.PhoneNumber;
import com.rennerio.util.AppLogger;
import com.rennerio.util.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class CallLogReader {
    /**
     * Column order is fixed: the readers fetch by index 0 to 5, so a new column must go at the
     * end.
     */
    private static final String[] BASIC_PROJECTION = new String[] {
            CallLog.Calls._ID,
            CallLog.Calls.NUMBER,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.TYPE,
            CallLog.Calls.DATE,
            CallLog.Calls.DURATION
    };

    /**
     * Adds lookup_uri at index 6, which loadAll reads only from Lollipop on.
     */
    private static final String[] EXTENDED_PROJECTION = new String[] {
            CallLog.Calls._ID,
            CallLog.Calls.NUMBER,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.TYPE,
            CallLog.Calls.DATE,
            CallLog.Calls.DURATION,
            "lookup_uri"
    };

    /**
     * Returns the row count, or -1 when the permission is missing or the query throws, so -1 must
     * not be read as empty.
     */
    public static int countCalls(Context context) {
        Cursor cursor;
        int result = -1;
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
                    != PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("CALL_LOG", "! CALL LOG PERMISSION DENIED !");
            }
            else {
                // Only _ID is fetched since only the count is needed.
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID},
                        null,
                        null,
                        null);
                assert cursor != null;

                result = cursor.getCount();
                cursor.close();
            }
        }
        catch (Exception ex) {
            AppLogger.errorWithException("CALL_LOG", "getCount", ex);
        }
        return result;
    }

    public static List<CallRecord> queryRecent(Context context, int offset, int maxLimit) {
        Cursor cursor;
        List<CallRecord> calls = new ArrayList<>();
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
                    != PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("CALL_LOG", "! CALL LOG PERMISSION DENIED !");
            }
            else {
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, BASIC_PROJECTION,
                        null,
                        null,
                        CallLog.Calls.DATE + " DESC");
                assert cursor != null;

                // Offset 0 starts at the newest call; a larger offset skips that many rows, and
                // one past the end gives an empty list.
                if (offset == 0 ? cursor.moveToFirst() : cursor.moveToPosition(offset)) {
                    int counter = 0;
                    do {
                        counter++;
                        int id = cursor.getInt(0);
                        String num = cursor.getString(1);
                        String name = cursor.getString(2);
                        int status = cursor.getInt(3);
                        long callDate = cursor.getLong(4);
                        long callDuration = cursor.getLong(5);

                        // A null value or one containing the text null becomes empty, so the
                        // CallRecord constructor never sees null.
                        if (name == null || name.contains("null")) name = "";
                        if (num == null || num.contains("null")) num = "";

                        // An unknown name falls back to the number, which CallRecord's constructor
                        // recognises as name equals number to label private or PIN numbers.
                        if (name.equals("")) name = num;
                        calls.add(new CallRecord(id, name, num, CallRecord.toCallType(status), callDate, callDuration));
                        // A maxLimit of 0 or less reads every row; loadRecent passes 10.
                        if (maxLimit > 0 && counter >= maxLimit) break;
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            AppLogger.errorWithException("CALL_LOG","Could not retrieve last dialed!" , ex);
        }

        return calls;
    }

    public static void loadAll(Context context, boolean uniqueLogs) {
        CallLogContainer cache = CallLogCache.getInstance().getCache();
        // Clearing first resets requestCount, so the observer's comparison starts over from this
        // reload.
        cache.clear();
        cache.setMergeEnabled(uniqueLogs);

        Cursor c = null;
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
                    != PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("CALL_LOG", "! CALL LOG PERMISSION DENIED !");
            }
            else {
                boolean hasLookupUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                // Ascending date order makes recordCall add the oldest call first, leaving the
                // newest entry at index 0.
                c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        hasLookupUri ? EXTENDED_PROJECTION : BASIC_PROJECTION,
                        null,
                        null,
                        CallLog.Calls.DATE + " ASC");

                assert c != null;

                ContactStore contacts = ContactCache.getInstance().getStore();
                String name;
                String num;
                int status;
                long callDate;
                long callDuration;
                int id;
                if (c.moveToFirst()) {
                    do {
                        String lookupUri = null;
                        String photoUri = null;
                        id = c.getInt(0);
                        num = c.getString(1);
                        name = c.getString(2);
                        status = c.getInt(3);
                        callDate = c.getLong(4);
                        callDuration = c.getLong(5);
                        if (name == null || name.contains("null")) name = "";
                        if (num == null || num.contains("null")) num = "";

                        if (hasLookupUri)
                            lookupUri = c.getString(6);

                        if (name.equals("")) name = num;
                        // Only numbers that parse to a positive value are looked up; private
                        // numbers give -1, and numbers that fail to parse, such as ones with a
                        // space, give 0.
                        if (!name.equals("") && CallRecord.parseNumber(num) > 0) {
                            ContactStore.ContactRecord contact = null;
                            if (lookupUri != null) {
                                // The contact id is read from the last path segment of lookup_uri.
                                contact = contacts.getById(Integer.parseInt(Uri.parse(lookupUri).getLastPathSegment()));
                            }
                            else {
                                // Without lookup_uri the contact is matched by its normalized
                                // number.
                                contact = contacts.findByNumber(PhoneNumber.normalize(num));
                            }
                            
                            if (contact != null) {
                                // A contact's name overrides the cached name, and its photo, not
                                // the lookup URI, is what becomes the entry's lookupUri.
                                if (contact.name != null) name = contact.name;
                                if (contact.photo != null) photoUri = contact.photo.toString();
                            }
                        }

                        cache.recordCall(new CallRecord(id, name, num, CallRecord.toCallType(status), callDate, callDuration), photoUri);
                    }
                    while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            AppLogger.errorWithException("CALL_LOG","Could not retrieve last dialed!" , ex);
        } finally {
            // Closed in finally so an exception mid-loop still releases the cursor.
            if (c != null) c.close();
        }
    }

    /**
     * Deletes rows whose _ID is in idList and returns true once the delete has run, whatever
     * number of rows it removed; false when a permission is missing or the delete throws.
     */
    public static boolean deleteCalls(Context context, Integer[] idList) {
        boolean result = false;

        try {
            if (PermissionHelper.checkAndRequestPermission(context, Manifest.permission.READ_CALL_LOG, 7537)
                    && PermissionHelper.checkAndRequestPermission(context, Manifest.permission.WRITE_CALL_LOG, 7538)) {
                String where = "";
                String idLog = "";
                ContentResolver resolver = context.getContentResolver();
                // Builds one condition from the ids joined by OR: ids 4 and 9 give _ID=4 OR _ID=9.
                for (int i = 0; i < idList.length; i++) {
                    where = where + "_ID=" + idList[i];
                    idLog += idList[i];
                    if (i < idList.length-1) {
                        where += " OR ";
                        idLog += ",";
                    }
                }
                AppLogger.info("CALL_LOG", "TO-DELETE: [" + idList.length + "] " + idLog);
                int deletedCount = resolver.delete(CallLog.Calls.CONTENT_URI, where, null);
                AppLogger.info("CALL_LOG", "DELETED IDs: " + deletedCount);
                result = true;
            }
            else {
                AppLogger.warn("CALL_LOG", "! CALL LOG DELETE PERMISSION DENIED !");
            }
        }
        catch (SecurityException se) {
            AppLogger.errorWithException("CALL_LOG","[security] Could not delete log" , se);
        }
        catch (Exception ex) {
            AppLogger.errorWithException("CALL_LOG","Could not delete logs" , ex);
        }
        return result;
    }

}
