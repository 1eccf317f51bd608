// Stand-in for the system contacts provider (authority ContactsContract.AUTHORITY,
// "com.android.contacts"), which Robolectric lacks: there, queries on ContactsContract URIs answer
// null. This one keeps contacts and their phone numbers in two in-memory SQLite tables, with only
// the columns the app reads; Phone.CONTENT_URI reads a view joining the two.
//
// Register it (the start and the tests do this, not the app):
//   Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
//
// URIs (the app's selection and sort strings are passed to SQLite as given, e.g. "contact_id=5",
// "display_name COLLATE NOCASE ASC"):
//   Contacts.CONTENT_URI (content://com.android.contacts/contacts): query, insert, update;
//       .../contacts/<id>: query, update
//       columns: _id, display_name, photo_thumb_uri, contact_last_updated_timestamp
//   Phone.CONTENT_URI (content://com.android.contacts/data/phones): query, insert
//       columns: _id, contact_id, raw_contact_id, display_name, data1 (Phone.NUMBER),
//       data2 (Phone.TYPE), photo_thumb_uri, is_super_primary; display_name and photo_thumb_uri
//       come from the contact.
// Nothing here deletes contacts or changes phones, so those calls are refused.
//
// The real provider takes contacts through RawContacts and Data; this stand-in takes only:
//   insert(Contacts.CONTENT_URI, {Contacts.DISPLAY_NAME, optional Contacts.PHOTO_THUMBNAIL_URI,
//          optional Contacts._ID, optional Contacts.CONTACT_LAST_UPDATED_TIMESTAMP}) -> .../contacts/<id>
//   insert(Phone.CONTENT_URI, {Phone.CONTACT_ID (an existing contact), Phone.NUMBER, Phone.TYPE,
//          optional Phone.IS_SUPER_PRIMARY (default 0), optional Phone.RAW_CONTACT_ID
//          (default: the contact id, i.e. one raw contact per contact)}) -> .../data/phones/<id>
// Unknown columns are refused by SQLite. As on a device, contact_last_updated_timestamp is set
// to the current time whenever a contact or one of its phones is inserted, or the contact is
// updated (unless the values set it); stamps strictly increase, so the latest change sorts first
// even within one millisecond. Every change calls notifyChange on Contacts.CONTENT_URI (the URI the app observes) and on Phone.CONTENT_URI.
// Photo bytes are not served: photo_thumb_uri is stored and returned as given.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT_ID = 2, PHONES = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
    }

    private SQLiteDatabase db;
    private long lastStamp;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts ("
                + Contacts._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Contacts.DISPLAY_NAME + " TEXT, "
                + Contacts.PHOTO_THUMBNAIL_URI + " TEXT, "
                + Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " INTEGER)");
        db.execSQL("CREATE TABLE phones ("
                + Phone._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Phone.CONTACT_ID + " INTEGER NOT NULL, "
                + Phone.RAW_CONTACT_ID + " INTEGER, "
                + Phone.NUMBER + " TEXT, "
                + Phone.TYPE + " INTEGER, "
                + Phone.IS_SUPER_PRIMARY + " INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE VIEW phone_view AS SELECT "
                + "p." + Phone._ID + " AS " + Phone._ID + ", "
                + "p." + Phone.CONTACT_ID + " AS " + Phone.CONTACT_ID + ", "
                + "p." + Phone.RAW_CONTACT_ID + " AS " + Phone.RAW_CONTACT_ID + ", "
                + "c." + Contacts.DISPLAY_NAME + " AS " + Phone.DISPLAY_NAME + ", "
                + "p." + Phone.NUMBER + " AS " + Phone.NUMBER + ", "
                + "p." + Phone.TYPE + " AS " + Phone.TYPE + ", "
                + "c." + Contacts.PHOTO_THUMBNAIL_URI + " AS " + Phone.PHOTO_THUMBNAIL_URI + ", "
                + "p." + Phone.IS_SUPER_PRIMARY + " AS " + Phone.IS_SUPER_PRIMARY
                + " FROM phones p JOIN contacts c ON c." + Contacts._ID + " = p." + Phone.CONTACT_ID);
        return true;
    }

    private static int match(Uri uri) {
        int m = MATCHER.match(uri);
        if (m == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown URI " + uri);
        return m;
    }

    /** The caller's selection, narrowed to the row for a .../<id> URI; its id is the first argument. */
    private static String where(int m, String selection) {
        return m == CONTACT_ID ? DatabaseUtils.concatenateWhere("_id = ?", selection) : selection;
    }

    private static String[] whereArgs(Uri uri, int m, String[] selectionArgs) {
        if (m != CONTACT_ID) return selectionArgs;
        String[] id = {String.valueOf(ContentUris.parseId(uri))};
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }

    private synchronized long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    /** Sets the last-updated stamp of the contact to now. */
    private void touch(long contactId) {
        ContentValues v = new ContentValues();
        v.put(Contacts.CONTACT_LAST_UPDATED_TIMESTAMP, stamp());
        db.update("contacts", v, Contacts._ID + " = ?", new String[]{String.valueOf(contactId)});
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(Phone.CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int m = match(uri);
        String table = (m == CONTACTS || m == CONTACT_ID) ? "contacts" : "phone_view";
        Cursor c = db.query(table, projection, where(m, selection), whereArgs(uri, m, selectionArgs),
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int m = match(uri);
        ContentValues v = new ContentValues(values);
        Uri result;
        // The system provider refuses inserts on Contacts.CONTENT_URI, since it builds contacts
        // from raw contacts; here the row is written directly, with a fresh stamp unless one is
        // given.
        if (m == CONTACTS) {
            if (!v.containsKey(Contacts.CONTACT_LAST_UPDATED_TIMESTAMP)) {
                v.put(Contacts.CONTACT_LAST_UPDATED_TIMESTAMP, stamp());
            }
            result = ContentUris.withAppendedId(Contacts.CONTENT_URI, db.insertOrThrow("contacts", null, v));
        } else if (m == PHONES) {
            Long contactId = v.getAsLong(Phone.CONTACT_ID);
            if (contactId == null) throw new IllegalArgumentException("Phone insert needs " + Phone.CONTACT_ID);
            if (!v.containsKey(Phone.RAW_CONTACT_ID)) v.put(Phone.RAW_CONTACT_ID, contactId);
            result = ContentUris.withAppendedId(Phone.CONTENT_URI, db.insertOrThrow("phones", null, v));
            touch(contactId);
        } else {
            throw new IllegalArgumentException("Insert into " + uri);
        }
        changed();
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int m = match(uri);
        // The system provider lets phone rows be updated through its data URIs; here an update on
        // Phone.CONTENT_URI throws, and any other matched URI updates the contacts table.
        if (m == PHONES) throw new UnsupportedOperationException("Update of " + uri);
        ContentValues v = new ContentValues(values);
        if (!v.containsKey(Contacts.CONTACT_LAST_UPDATED_TIMESTAMP)) {
            v.put(Contacts.CONTACT_LAST_UPDATED_TIMESTAMP, stamp());
        }
        int n = db.update("contacts", v, where(m, selection), whereArgs(uri, m, selectionArgs));
        if (n > 0) changed();
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The system provider deletes a contact through .../contacts/<id>, together with its raw
        // contacts and data; here every delete throws.
        throw new UnsupportedOperationException("Delete of " + uri);
    }

    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case CONTACTS: return Contacts.CONTENT_TYPE;
            case CONTACT_ID: return Contacts.CONTENT_ITEM_TYPE;
            default: return Phone.CONTENT_TYPE;
        }
    }
}
