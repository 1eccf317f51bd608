// Stand-in for the system call-log provider (authority CallLog.AUTHORITY, "call_log"), which
// Robolectric lacks: there, queries on CallLog.Calls.CONTENT_URI answer null. This one keeps the
// calls in an in-memory SQLite table holding only the columns the app reads.
//
// Register it (the start and the tests do this, not the app):
//   Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
//
// URI: CallLog.Calls.CONTENT_URI (content://call_log/calls), for query, insert and delete; nothing
// here updates calls, so updates are refused. The app's selection and sort strings are passed to SQLite as given
// (e.g. "_ID=12 OR _ID=40", "date DESC"); a null sort order gives Calls.DEFAULT_SORT_ORDER
// ("date DESC"), as on a device.
//
// Insert shape (ContentValues, column names are the CallLog.Calls constants):
//   Calls.NUMBER ("number")                String
//   Calls.CACHED_NAME ("name")             String, may be absent or null
//   Calls.TYPE ("type")                    int, Calls.INCOMING_TYPE / OUTGOING_TYPE / MISSED_TYPE ...
//   Calls.DATE ("date")                    long ms since epoch; absent means now
//   Calls.DURATION ("duration")            long seconds; absent means 0
//   Calls.CACHED_LOOKUP_URI ("lookup_uri") String, may be absent or null; when set the app parses
//       its last path segment as a contact id, so use e.g.
//       ContactsContract.Contacts.getLookupUri(contactId, lookupKey).toString()
// Unknown columns are refused by SQLite. Every change calls notifyChange(Calls.CONTENT_URI).
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog.Calls;

public class CallLogProvider extends ContentProvider {
    private static final String TABLE = "calls";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Calls.NUMBER + " TEXT, "
                + Calls.CACHED_NAME + " TEXT, "
                + Calls.TYPE + " INTEGER, "
                + Calls.DATE + " INTEGER, "
                + Calls.DURATION + " INTEGER NOT NULL DEFAULT 0, "
                + Calls.CACHED_LOOKUP_URI + " TEXT)");
        return true;
    }

    /** Refuses URIs other than Calls.CONTENT_URI. */
    private static void check(Uri uri) {
        // Only the exact Calls.CONTENT_URI passes. The system provider also takes a single call's
        // URI, .../calls/<id>, which throws here, so the URIs that insert returns cannot be
        // queried back.
        if (!Calls.CONTENT_URI.equals(uri)) throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(Calls.CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        check(uri);
        Cursor c = db.query(TABLE, projection, selection, selectionArgs, null, null,
                sortOrder == null ? Calls.DEFAULT_SORT_ORDER : sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), Calls.CONTENT_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        ContentValues v = new ContentValues(values);
        if (!v.containsKey(Calls.DATE)) v.put(Calls.DATE, System.currentTimeMillis());
        long id = db.insertOrThrow(TABLE, null, v);
        changed();
        return ContentUris.withAppendedId(Calls.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The system provider accepts updates to calls, such as marking them read; here every
        // update throws, whatever its URI.
        throw new UnsupportedOperationException("Update of " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        check(uri);
        int n = db.delete(TABLE, selection, selectionArgs);
        if (n > 0) changed();
        return n;
    }

    @Override
    public String getType(Uri uri) {
        check(uri);
        return Calls.CONTENT_TYPE;
    }
}
