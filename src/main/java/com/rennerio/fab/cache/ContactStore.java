/*
 * Holds an in-memory list of contact records, each with an id, name, photo URI and normalized
 * numbers, looked up by linear scan. ContactCache holds one instance and changes it through add,
 * remove, getById and the records' public fields. findByNumber matches a number exactly, or by its
 * last nine characters among stored numbers of the same kind, star-prefixed or plain.
 */
package com.rennerio.fab.cache;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ContactStore {

    private List<ContactRecord> contacts;

    public ContactStore() {
        this.contacts = new ArrayList<>();
    }

    public void add(ContactRecord contact) {
        this.contacts.add(contact);
    }

    /**
     * x.id == id unboxes the Integer, so a null id throws NullPointerException. Only the first
     * matching record is removed.
     */
    public void remove(Integer id) {

        ContactRecord t = null;
        for(ContactRecord x : this.contacts) {
            if (x.id==id) {
                t = x; break;
            }
        }

        if (t!=null) {   this.contacts.remove(t); }
    }

    public ContactRecord getById(Integer id) {
        ContactRecord t = null;
        for(ContactRecord x : this.contacts)
            if (x.id==id) { t = x; break; }

        return t;
    }

    public ContactRecord findByNumber(String number) {
        // For 4915112345678, partial is 112345678. A shorter number is used whole, so any stored
        // number ending with it can match.
        String partial = (number.length()>=9) ? number.substring(number.length()-9) : number;

        for(ContactRecord c : this.contacts) {

            // Records are scanned in list order; the first exact or suffix match is returned.
            if (c.numbers.indexOf(number)>=0) {
                return c;
            }

            boolean found = false;
            for (String n : c.numbers) {

                // A star-prefixed number is compared only with stored star-prefixed numbers, and a
                // plain one only with plain ones.
                if (number.startsWith("*")) {
                    if (n.startsWith("*")) {
                        if (n.endsWith(partial)) {
                            found = true;
                            break;
                        }
                    }
                }
                else {
                    if (!n.startsWith("*")) {
                        if (n.endsWith(partial)) {
                            found = true;
                            break;
                        }
                    }
                }
            }

            if (found)
                return c;
        }

        return null;
    }

    public void clear() {
        this.contacts.clear();
    }

    public static class ContactRecord {

        public ContactRecord(int id, String name, Uri photo) {
            this.id = id;
            this.name = name;
            this.numbers = new ArrayList<>();
            this.photo = photo;

        }

        public int id;
        public String name;
        public List<String> numbers;
        public Uri photo;

        /**
         * Skips a number already present and inserts a new one at index 0, so the most recently
         * added number comes first.
         */
        public void addNumber(String number) {
            if (this.numbers.indexOf(number)<0)
                this.numbers.add(0, number);
        }

        /**
         * Appends every number without the duplicate check that addNumber applies.
         */
        public void addNumbers(List<String> numbers) {
            this.numbers.addAll(numbers);
        }

    }
}
