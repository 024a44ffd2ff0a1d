/*
 * Gives the current time, and maps instants onto day-long statistics periods in the fixed
 * TIME_ZONE rather than the device's zone. It also reads server date text in that zone.
 * getPeriodEnd is built on getPeriodStart, so both always agree on the same day boundaries.
 */
package com.xiaomi.common;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers. Dates from the servers are China time, and statistics are gathered in periods of
 * one calendar day of that time zone.
 */
public class TimeUtils {
    public static final TimeZone TIME_ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    public static final TimeZone timeZone = TIME_ZONE;

    private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd" };

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The start of the day, in TIME_ZONE, that contains the time.
     */
    public static long getPeriodStart(long time) {
        Calendar cal = Calendar.getInstance(TIME_ZONE);
        cal.setTimeInMillis(time);
        // Clearing hour through millisecond in a China-time calendar gives midnight of that
        // calendar day there. So 00:00 and 23:59 China time of one day give the same start,
        // whatever zone the device is set to.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * The start of the next day, so a period holds the times from its start up to, not
     * including, its end.
     */
    public static long getPeriodEnd(long time) {
        Calendar cal = Calendar.getInstance(TIME_ZONE);
        cal.setTimeInMillis(getPeriodStart(time));
        // Adding one calendar day rolls over month and year ends, so the last day of a month ends
        // at the start of the first day of the next.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis();
    }

    public static long getCurrentPeriodStart() {
        return getPeriodStart(now());
    }

    /**
     * Reads "yyyy-MM-dd", with or without a time of day, as TIME_ZONE time; 0 when the text is
     * none of these.
     */
    public static long parseDate(String text) {
        // The patterns go from longest to shortest because parse accepts a matching prefix and
        // ignores the rest. Tried the other way round, "yyyy-MM-dd" would read a full date and
        // time as that day's midnight.
        for (String pattern : DATE_FORMATS) {
            // A new format is made for each attempt because SimpleDateFormat is not thread-safe,
            // so this static method needs no lock. text must not be null, since trim would throw.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TIME_ZONE);
            format.setLenient(false);
            try {
                return format.parse(text.trim()).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        Log.e("common/TimeUtils", "Failed to parse date " + text);
        return 0;
    }
}
