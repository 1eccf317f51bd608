/*
 * Builds a ContactStore with three records, each number passed through PhoneNumber.normalize. It
 * checks which record findByNumber returns for a number in another form, for a star code, and for
 * a number that matches none.
 */
package com.rennerio.fab.cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ContactStoreTest {

    @Test
    public void findByNumberMatchesWholeOrLastNineDigitsAndKeepsStarCodesApart() {
        ContactStore store = new ContactStore();
        ContactStore.ContactRecord bob = new ContactStore.ContactRecord(1, "bob", null);
        bob.addNumber(PhoneNumber.normalize("+1 (555) 010-0200"));
        ContactStore.ContactRecord code = new ContactStore.ContactRecord(2, "code", null);
        code.addNumber(PhoneNumber.normalize("*5550100200"));
        ContactStore.ContactRecord anna = new ContactStore.ContactRecord(3, "anna", null);
        anna.addNumber(PhoneNumber.normalize("555-0100"));
        store.add(bob);
        store.add(code);
        store.add(anna);

        assertSame(bob, store.findByNumber(PhoneNumber.normalize("+15550100200")));
        // Bob is stored from +1 (555) 010-0200 but is still found from ten digits without the
        // country code; both share the last nine digits 550100200.
        assertSame(bob, store.findByNumber(PhoneNumber.normalize("5550100200")));
        // The star code is looked up as written and must find code, not bob, although the digits
        // after the star equal bob's.
        assertSame(code, store.findByNumber("*5550100200"));
        assertSame(anna, store.findByNumber(PhoneNumber.normalize("555 0100")));
        // This differs from bob only in its last digit, so its last nine digits 550100201 match no
        // record and null comes back.
        assertNull(store.findByNumber(PhoneNumber.normalize("+15550100201")));
    }
}
