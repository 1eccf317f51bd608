/*
 * Represents one phone row from the contacts provider: the contact and raw ids, the display name
 * lowercased as the key, the photo URI, and the number wrapped as a PhoneNumber. Equality compares
 * the contact id only.
 */
package com.rennerio.fab.cache;

import android.net.Uri;

public class PhoneContact {

    public int id = 0;
    public int rawId = 0;
    public String key;
    public PhoneNumber phone;
    public Uri photo;

    public PhoneContact(int id, int rawId, int phoneId, String key, String phone, int type, Uri photo, boolean primary) {
        this.id = id;
        this.rawId = rawId;
        // key must not be null.
        this.key = key.toLowerCase();
        this.phone = new PhoneNumber(phoneId, phone, type, primary);
        this.photo = photo;
    }

    @Override
    public boolean equals(Object other) {

         if (other instanceof PhoneContact) {
             PhoneContact o = (PhoneContact) other;
            return (this.id == o.id);
        }
        return  false;
    }
}
