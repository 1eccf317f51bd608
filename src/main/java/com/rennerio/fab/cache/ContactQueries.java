/*
 * Runs queries against the contacts provider's phone table, each of which first checks the
 * READ_CONTACTS permission. getPhoneCount counts phone rows and returns -1 without permission or
 * on error. loadContacts walks the phone rows ordered by display name and folds them into a
 * ContactIndex, optionally stopping near an expected count. loadPhones returns one contact's phone
 * rows as PhoneContact objects. Both loaders read the same PHONE_PROJECTION columns by position.
 */
package com.rennerio.fab.cache;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;

import com.rennerio.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ContactQueries {

    /**
     * Both loaders read by position: 0 contact id, 1 raw id, 2 phone row id, 3 display name (used
     * as the key), 4 number, 5 type, 6 thumbnail URI, 7 super-primary flag.
     */
    private static final String[] PHONE_PROJECTION ={
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
            ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY
    };

    public  static int getPhoneCount(Context context) {
        // -1 keeps "could not count" distinct from a real count of zero.
        int result = -1;
        try {

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("CONTACTS", "! CONTACTS PERMISSION DENIED !");
            } else {
                ContentResolver contactResolver = context.getContentResolver();
                Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                // Only the _ID column is requested, since only the row count is needed.
                Cursor cursor = contactResolver.query(contactUri, new String[]{ContactsContract.CommonDataKinds.Phone._ID}, null, null, null);
                assert cursor != null;
                result = cursor.getCount();
                cursor.close();
            }

        } catch (Exception ex) {
            AppLogger.errorWithException("CONTACTS", "getCount", ex);
            result = -1;
        }
        return result;
    }

    public static ContactIndex loadContacts(Context context, int expectedCount) {

        ContactIndex index = new ContactIndex();

        try {

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("CONTACTS", "! CONTACTS PERMISSION DENIED !");
                return index;
            }

            ContentResolver contactResolver = context.getContentResolver();
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // Sorting case-insensitively by display name does not guarantee that one contact's
            // rows are adjacent; ContactIndex.add merges them by contact id regardless.
            Cursor cursor = contactResolver.query(uri, PHONE_PROJECTION, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE NOCASE ASC");

            assert cursor != null;
            int i = 0;

            if (cursor.moveToFirst()) {
                do {

                    i++;

                    int contactId = cursor.getInt(0);
                    int contactRawId = cursor.getInt(1);
                    int phoneId  = cursor.getInt(2);
                    String lookup = cursor.getString(3);
                    String phone = cursor.getString(4);
                    int type = cursor.getInt(5);

                    String photo = cursor.getString(6);
                    int isSuperPrimary = cursor.getInt(7);

                    Uri photoUri = (photo==null) ? null: Uri.parse(photo);

                    // A super-primary flag greater than zero becomes the number's primary flag.
                    PhoneContact contact = new PhoneContact(contactId, contactRawId, phoneId, lookup, phone, type, photoUri, (isSuperPrimary>0));
                    index.add(contact);

                } while (cursor.moveToNext() && (i<=expectedCount || expectedCount==0));
            }

            cursor.close();

        } catch (Exception ex) {
            AppLogger.errorWithException("CONTACTS", "Could not retrieve contacts!", ex);
        } finally {
            // Returning from finally means the index built so far is returned even after an
            // exception, so a failure partway yields a partial index.
            return index;
        }
    }

    public static List<PhoneContact> loadPhones(ContentResolver cr, Context context, int id)
    {
        List<PhoneContact> result =  new ArrayList<>();
        try {

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                AppLogger.warn("CONTACTS", "! CONTACTS PERMISSION DENIED !");
                return result;
            }

            // A null resolver falls back to the context's resolver.
            if (cr==null)
                cr = context.getContentResolver();

            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

            // Selects only the rows whose contact id equals id, in the provider's default order.
            Cursor cursor = cr.query(uri, PHONE_PROJECTION,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);

            assert cursor != null;

            if (cursor.moveToFirst()) {
                do {
                    int contactId  = cursor.getInt(0);
                    int contactRawId = cursor.getInt(1);
                    int phoneId = cursor.getInt(2);
                    String lookup = cursor.getString(3);
                    String phone = cursor.getString(4);
                    int type = cursor.getInt(5);
                    String photo = cursor.getString(6);
                    int isSuperPrimary = cursor.getInt(7);

                    Uri photoUri = (photo==null) ? null: Uri.parse(photo);

                    result.add(new PhoneContact(contactId, contactRawId, phoneId, lookup, phone, type, photoUri, (isSuperPrimary>0)));

                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
            AppLogger.errorWithException("CONTACTS", "Could not retrieve contact for id: "+id, ex);
        }

        // Empty when permission is missing, when the contact has no phones, or when the query
        // fails.
        return result;
    }
}
