/*
 * Orders contact entries for ContactIndex.getContacts by comparing their key strings with
 * String.compareTo. PhoneContact lowercases keys, so letter case does not affect the order.
 */
package com.rennerio.fab.cache;

import java.util.Comparator;

class ContactEntryComparator implements Comparator
{
    final ContactIndex outer;

    ContactEntryComparator(ContactIndex outer) {
        this.outer = outer;
    }

    public int compareByName(ContactIndex.ContactEntry left, ContactIndex.ContactEntry right) {
        return left.key.compareTo(right.key);
    }

    @Override
    public int compare(Object left, Object right) {
        return compareByName((ContactIndex.ContactEntry) left, (ContactIndex.ContactEntry) right);
    }
}
