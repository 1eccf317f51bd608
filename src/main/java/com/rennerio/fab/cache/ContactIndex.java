/*
 * Groups phone rows from the contacts provider into one entry per contact id. Each entry collects
 * raw ids, a lowercased key, a display name, a photo and a phone list without duplicates. add
 * receives one PhoneContact per phone row: it creates the entry on first sight, keeps the first
 * non-null photo, and passes the number to addPhone. addPhone merges duplicates and keeps a
 * primary number at the front. getContacts returns the entries sorted by key, optionally preceded
 * by a placeholder for an unknown contact.
 */
package com.rennerio.fab.cache;

import android.net.Uri;

import com.rennerio.fab.AppResources;
import com.rennerio.fab.ThemeResources;
import com.rennerio.fab.events.CallRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactIndex {

    public int size = 0;

    public Map<Integer, ContactEntry> contacts = new HashMap<>();

    public ContactIndex() {}

    public static class ContactEntry {

        /**
         * Raw contact ids seen for this contact, without repeats. The unknown placeholder has
         * -99999 as its only and first id.
         */
        public List<Integer> ids = new ArrayList<>();
        public int id;
        public String key;
        public String displayName;

        public List<PhoneNumber> phones;
        public Uri photo;

        public ContactEntry(int id, int rawId, String key, Uri photo )
        {
            this.id = id;
            ids.add(rawId);
            this.key = key;
            // displayName is the lowercased key passed through CallRecord.stripTilde.
            this.displayName =CallRecord.stripTilde(key);
            phones = new ArrayList<>();
            this.photo = photo;
        }

        /**
         * Clears the primary flag on every number whose normalized text differs from pref, leaving
         * pref's own flag as it is.
         */
        private void updatePrimary(PhoneNumber pref) {
            for (PhoneNumber p : this.phones) {
                if (!p.equals(pref))
                    p.primary = false;
            }
        }

        /**
         * Returns the first number flagged primary, otherwise the first in the list, and an empty
         * string when there are none.
         */
        public String getDisplayPhone() {
            if (phones.size()==0)
                return "";

            for(PhoneNumber p: phones) {
                if (p.primary)
                    return p.normalized;
            }

            return phones.get(0).normalized;
        }

        public void addPhone(int rawId, PhoneNumber phone) {

            // A raw number ending in # is dropped before its raw id is even recorded.
            if (phone.rawNumber.endsWith("#")) return;

            if (ids.indexOf(rawId)<0)
                ids.add(rawId);

            String last9 = null;

            // Numbers longer than nine characters also match any stored number that ends in the
            // same last nine. For example, 4915112345678 and 015112345678 both end in 112345678
            // and count as one number.
            if (phone.normalized.length()>9)
                last9 = phone.normalized.substring(phone.normalized.length()-9, phone.normalized.length());


            PhoneNumber pn = null;

            for (PhoneNumber p : phones) {
                if (p.equals(phone))
                {
                    pn = p; break;
                }

                if (last9!=null) {

                    if (p.normalized.endsWith(last9)) {
                        pn = p;
                        break;
                    }
                }
            }

            // A new number goes first if it is primary, which clears other primaries, and last
            // otherwise.
            if (pn==null) {

                if (phone.primary) {
                    phones.add(0, phone);
                    updatePrimary(phone);
                }
                else {
                    phones.add(phone);
                }

                return;
            }

            // A duplicate arriving as primary moves the stored match to index 0. If the match is
            // already first, or the duplicate is not primary, the list is unchanged.
            int pnIndex = phones.indexOf(pn);

            // promote the primary phone number...
            if (phone.primary && pnIndex>0)
            {
                pn.primary = true;
                phones.remove(pnIndex);
                phones.add(0, pn);

                updatePrimary(pn);
            }
        }

        public boolean isUnknown() {
            // True only for an entry whose first raw id is -99999, as built by unknownContact.
            return (ids.indexOf(-99999)==0);
        }

        @Override
        public boolean equals(Object other) {

            if (other instanceof ContactEntry) {
                ContactEntry o = (ContactEntry) other;
                // Two entries are equal when either their keys or their ids match.
                return (this.key.equals(o.key) || this.id == o.id);
            }
            return false;
        }
    }

    public static ContactEntry unknownContact() {

        // Uses the theme's localized string as both key and display name, with no photo and no
        // phones.
        return new ContactEntry(-99999, -99999, ThemeResources.instance.getString(AppResources.StringRes.unknown_up), null);
    }

    public List<ContactEntry> getContacts(boolean unknown) {
        // Works on a copy of the map's values, so sorting and prepending leave the index
        // unchanged. The unknown entry is inserted after sorting, so it always comes first.
        List<ContactEntry> list = new ArrayList<>(this.contacts.values());
        Collections.sort(list, new ContactEntryComparator(this));
        if (unknown)
            list.add(0, unknownContact());
        return list;
    }

    public void add(PhoneContact contact)
    {
        ContactEntry item = this.contacts.get(contact.id);
        if (item==null) {
            // The first row seen for an id fixes the entry's key and raw id. Later rows add raw
            // ids and phones, and supply a photo only if none is set yet.
            item = new ContactEntry(contact.id, contact.rawId, contact.key, contact.photo);
            this.contacts.put(contact.id, item);
        }
        else if (item.photo == null)
            item.photo = contact.photo;

        item.addPhone(contact.rawId, contact.phone);
    }
}
