/*
 * Formats call timestamps into a short day label and a compact time, which CallRecord.formatDate
 * joins with a period.
 */
package com.rennerio.fab.events;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CallTimeFormat {
    private static String dayLabel(Calendar callCal, Long date) {
        String result = "";
        // Today gives today, the previous calendar day gives yest, anything else a lowercase month
        // abbreviation and day.
        if (DateUtils.isToday(date)) {
            result = "today";
        }
        else {
            Calendar yest = Calendar.getInstance();
            yest.add(Calendar.DAY_OF_YEAR, -1);
            if (callCal.get(Calendar.YEAR) == yest.get(Calendar.YEAR)
                    && callCal.get(Calendar.DAY_OF_YEAR) == yest.get(Calendar.DAY_OF_YEAR))
                result = "yest";
            else
                result = new SimpleDateFormat("MMM d", Locale.ENGLISH).format(date).toLowerCase();
        }
        return result;
    }

    public static boolean isWithinSeconds(Long date, int seconds) {
        Long currentTime = new Date().getTime();
        Long timeDifference = (currentTime - date);
        // A future date gives a negative difference and so also counts as within.
        return timeDifference < seconds*1000L;
    }

    public static String[] formatDateTime(Long date) {
        String[] result = new String[] { "", "" };

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);

        result[0] = dayLabel(cal, date);
        result[1] = formatTime(date);

        return result;
    }

    private static String formatTime(Long date) {
        // Turns 3:05PM into 3:05p by keeping the first letter of the AM/PM marker in lowercase.
        String result = new SimpleDateFormat("h:mma", Locale.ENGLISH).format(date);
        String suffix = result.substring(result.length()-2);
        result = result.substring(0, result.length()-2) + suffix.substring(0, 1).toLowerCase();
        return result;
    }
}
