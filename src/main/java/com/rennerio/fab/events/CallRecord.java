/*
 * Holds one call log row and the rules that compare and display it. The constructor lowercases the
 * name, fills in the current time for a zero date, and when the name is just the number relabels
 * it as private, or as a PIN when the four digits before the last four are zeros. Two records
 * match when their normalized numbers agree in up to the last nine characters, which is how
 * CallLogContainer groups calls. toCallType reduces provider types to 0, 1 and 2, which isMissed
 * and getDisplayText read.
 */
package com.rennerio.fab.events;

import android.provider.CallLog;

import com.rennerio.fab.AppResources;
import com.rennerio.fab.ThemeResources;
import com.rennerio.device.PhonePrefix;

import java.util.Calendar;

public class CallRecord {
    public int id = 0;
    public String name = "";
    public String number = null;
    /**
     * Derived once in the constructor; equals compares this, not number.
     */
    public String normalizedNumber;
    public int callType = 0;
    public long duration = 0;
    public long date = 0;

    // PUBLIC INSTANCE METHODS /////////////////////////////////////////////////////////////////////

    public CallRecord(int id, String name, String number, int callType, long callDate, long duration) {
        this.id = id;
        // name and number must be non-null; both readers replace null with an empty string.
        this.name = name.toLowerCase();
        this.number = number;
        this.normalizedNumber = normalizeNumber(number);
        this.callType = callType;
        this.date = callDate == 0 ? Calendar.getInstance().getTimeInMillis() : callDate;
        this.duration = duration;

        // The readers pass the number as name when no name is known, so this branch only labels
        // bare numbers.
        if (name.equals(number)) {
            int nLen = this.normalizedNumber.length();
            if (isPrivate()) {
                this.name = "private";
            }
            else if (PhonePrefix.isLoaded()) {
                // Example: 123400005678 has 0000 before its last four digits and becomes PIN 5678;
                // with a loaded prefix the number must also start with the calling code.
                if (this.normalizedNumber.startsWith(PhonePrefix.callingCode) &&
                        nLen > 8 && this.normalizedNumber.substring(nLen - 8, nLen - 4).equals("0000")) {
                    this.name = "PIN " + this.normalizedNumber.substring(nLen - 4);
                }
            }
            else {
                if (nLen > 8 && this.normalizedNumber.substring(nLen - 8, nLen - 4).equals("0000")) {
                    this.name = "PIN " + this.normalizedNumber.substring(nLen - 4);
                }
            }
        }
    }

    public CallRecord copy() {
        CallRecord copy = new CallRecord(this.id, this.name, this.number, this.callType, this.date, this.duration);
        // The constructor lowercases the name; set it again so a "PIN" label stays as it is.
        copy.name = this.name;
        return copy;
    }

    public boolean isMissed() {
        // Type 0, which covers every provider type other than incoming, blocked, rejected and
        // missed, counts as missed when it lasted zero seconds.
        return this.callType == 2 || (this.callType == 0 && duration == 0);
    }

    public String getDisplayText() {
        return  this.callType == 2 ?
                ThemeResources.instance.getString(AppResources.StringRes.call_missed_low) :
                        (this.callType == 0 && this.duration == 0
                                ? ThemeResources.instance.getString(AppResources.StringRes.wav) : formatDuration());
    }

    @Override
    public Object clone() {
        return copy();
    }

    public String getDateText() {
        return formatDate(this.date);
    }

    /**
     * Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05; hours of 10
     * or more print without padding.
     */
    public String formatDuration() {
        int hours = 0, minutes = 0, seconds = 0;

        if (this.duration >= 3600) {
            hours = (int) Math.floor(this.duration / 3600);
        }
        if (this.duration >= 60) {
            minutes = (int)Math.floor((this.duration - hours * 3600) / 60);
        }
        seconds = (int)(this.duration - hours * 3600 - minutes * 60);

        return (hours == 0 ? "00" : (hours < 10 ? "0" + hours : hours)) + ":"
                + (minutes > 9 ? "" : "0") + minutes + ":"
                + (seconds > 9 ? "" : "0") + seconds;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof CallRecord) {
            CallRecord testRec = (CallRecord) obj;
            int l1 = this.normalizedNumber.length(), l2=testRec.normalizedNumber.length();
            int checkCount = l1 < l2 ? l1 : l2;
            // Long numbers compare on their last nine characters at most: +15551234567 and
            // 5551234567 share 551234567 and match. If either has seven characters or fewer, the
            // whole strings must be equal.
            if (l1 > 7 && l2 > 7) {
                checkCount = checkCount >= 10 ? 9 : checkCount;
                result = this.normalizedNumber.substring(l1 - checkCount)
                        .equals(testRec.normalizedNumber.substring(l2 - checkCount));
            }
            else {
                result = this.normalizedNumber.equals(testRec.normalizedNumber);
            }
        }
        return result;
    }

    public boolean isPrivate() {
        // parseNumber gives -1 only for null, empty or text containing null, so only those count
        // as private.
        return CallRecord.parseNumber(this.number) < 0;
    }

    @Override
    public String toString() {
        return this.name;
    }

    // STATIC HELPER METHODS ///////////////////////////////////////////////////////////////////////

    public static int toCallType(int cursorType) {
        // Incoming, blocked and rejected become 1, missed becomes 2, anything else 0.
        switch (cursorType) {
            case CallLog.Calls.INCOMING_TYPE:
            case CallLog.Calls.BLOCKED_TYPE:
            case CallLog.Calls.REJECTED_TYPE:
                return 1;

            case CallLog.Calls.MISSED_TYPE:
                return 2;

            default:
                return 0;
        }
    }

    public static String formatDate(long date) {
        String[] dateParts = CallTimeFormat.formatDateTime(date);
        return dateParts[0] + ". " + dateParts[1];
    }

    public static String normalizeNumber(String number) {
        // A trailing tilde and all whitespace go first, then up to two leading asterisks.
        String phone = CallRecord.stripTilde(number).replaceAll("\\s+", "");
        phone = phone.startsWith("*") ? phone.substring(1) : phone;
        phone = phone.startsWith("*") ? phone.substring(1) : phone;
        // A leading 0 is replaced by the calling code, so 0301234 becomes the code followed by
        // 301234.
        if (PhonePrefix.isLoaded() && phone.startsWith("0")) {
            phone = PhonePrefix.callingCode + phone.substring(1);
        }
        return phone;
    }

    public static String stripPrefix(String number, String prefix) {
        return number.startsWith(prefix) ? number.substring(1) : stripTilde(number);
    }

    public static String stripTilde(String number) {
        return number.endsWith("~") ? number.substring(0, number.length()-1) : number;
    }

    public static Long parseNumber(String number) {
        // Returns -1 for null, empty or text containing null, 0 when parsing fails or overflows a
        // long, otherwise the number; whitespace is dropped only when the text contains an
        // asterisk.
        try {
            return (number == null || number.equals("") || number.contains("null")) ?
                    -1L : Long.parseLong(number.contains("*") ? number.replaceAll("\\s*", "") : number);
        } catch (Exception ex) {
            return 0L;
        }
    }
}
