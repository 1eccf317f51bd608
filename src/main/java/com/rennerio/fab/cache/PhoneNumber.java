/*
 * Holds one phone number in raw and normalized form, with an app-specific type code and a primary
 * flag. normalize removes formatting characters and, once PhonePrefix is loaded, replaces a
 * leading 0 with the calling code. equals compares only the normalized text, which is what
 * ContactIndex's duplicate checks rely on.
 */
package com.rennerio.fab.cache;

import android.provider.ContactsContract;

import com.rennerio.device.PhonePrefix;

public class PhoneNumber {

    public int id;
    public String rawNumber;
    public String normalized;
    public int type;
    public boolean primary;

    public PhoneNumber(int id, String rawNumber, int type, boolean primary) {
        this.id = id;
        this.rawNumber = rawNumber;
        this.type = typeFromCode(type);
        this.normalized = normalize(rawNumber);
        this.primary = primary;


    }

    /**
     * Maps provider types to 1 main, 2 mobile, 3 home and 4 work. Custom and every other type
     * become 0.
     */
    private int typeFromCode(int code) {

        int result;

        switch(code)
        {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                result=3;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                result=2;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                result=4;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                result=1;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
            default:
                result=0;
                break;
        }

        return result;
    }
    public static String normalize(String number)
    {
        // Spaces go first, so a star after leading spaces reaches index 0. The star is removed
        // only when its first occurrence is at index 1 or later, so "*123*4" stays as is, while
        // "12*34" becomes "1234".
        String num = removePrefix(number, " ", 0);
        num = removePrefix(num, "*", 1);
        num = removePrefix(num, "+", 0);
        num = removePrefix(num, "-", 0);
        num = removePrefix(num, "(", 0);
        num = removePrefix(num, ")", 0);

        if (PhonePrefix.isLoaded()) {

            if (num.startsWith("0")) {

                // Runs on the cleaned text. "0151 234" becomes the calling code followed by
                // 151234, and "+49 151" keeps its 49151 form because no leading 0 remains.
                num = PhonePrefix.callingCode + num.substring(1);
            }
        }

        return num;
    }



    public static String removePrefix (String number, String remove, int start)
    {
        // indexOf is -1 when the text is absent. With start 0, any occurrence triggers removal,
        // and replace removes every occurrence, not only a leading one.
        if (number.indexOf(remove)>= start)
            return number.replace(remove, "");

        return number;
    }
    @Override
    public boolean equals (Object other)
    {
        if (other instanceof PhoneNumber)
        {
            PhoneNumber o = (PhoneNumber)other;
            return this.normalized.equals(o.normalized);
        }
        return false;
    }
}
