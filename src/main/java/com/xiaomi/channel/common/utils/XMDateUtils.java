/*
 * Static helpers that turn millisecond timestamps into display strings and test times against
 * ranges, all measured against System.currentTimeMillis or a new Calendar in the default time
 * zone. getRelativeTime and getDateLabel pass recent times to getRelativeTimeSpan. getFriendlyTime
 * chooses between resource strings and DateUtils.formatDateTime by span, day and week. formatTime
 * and formatDate only delegate, and the shared SimpleDateFormat is used only for the yesterday
 * label.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.xiaomi.channel.common.ResourceIds;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * XMDateUtils could display relative time, day of week and check a time is in
 * the specified time range.
 * 
 */
public class XMDateUtils {
    /**
     * Matches strings such as 9:05 or 23:59, and isInTimeRange returns false for any string that
     * does not match before parsing.
     */
    public static final String TIME_PATTERN = "[0-2]*[0-9]:[0-5]*[0-9]";

    private static final long WEEK_MILLIS = 604800000L;
    private static final long THREE_DAYS_MILLIS = 259200000L;
    private static final long ONE_WEEK_MILLIS = 604800000L;

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Get the hour of the day(24-hour)
     * 
     * @return current hour(0-23)
     */
    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Gets the best relative time.
     * If the specified time is in the last half minute, it will return something like '10 seconds ago'
     * If the specified time is in the last hour, it will return something like '20 minutes ago'
     * In other case, it will return the date.
     * 
     * @return A string presentation of the relative time.
     */
    public static String getRelativeTime(Context context, long time) {
        return getRelativeTimeSpan(context, time, DateUtils.MINUTE_IN_MILLIS / 2, 
                DateUtils.HOUR_IN_MILLIS);
    }
    
    /**
     * Gets the best relative time.
     * If the specified time is in threshold1, it will return something like '10 seconds ago'
     * If the specified time is in threshold2, it will return something like '20 minutes ago'
     * In other case, it will return the date.
     * 
     * @return A string presentation of the relative time.
     */
    public static String getRelativeTimeSpan(Context context, long time, long threshold1, long threshold2) {
        // A future time has a negative span, skips both thresholds and gets the date form. For
        // example, with getRelativeTime's thresholds of 30 s and 1 h, a time 10 s old reads in
        // seconds (minimum resolution 0), 20 minutes old reads at 30 s resolution, and 2 hours old
        // falls to the context-based date string.
        long now = System.currentTimeMillis();
        long span = now - time;
        if (span >= 0 && span < threshold1) {
            return DateUtils.getRelativeTimeSpanString(time, now, 0).toString();
        }
        
        if (span >= 0 && span < threshold2) {
            return DateUtils.getRelativeTimeSpanString(time, now, threshold1).toString();
        }
        
        return DateUtils.getRelativeTimeSpanString(context, time, false).toString();
    }

    public static String getDateLabel(Context context, Date date) {
        Calendar rightNow = Calendar.getInstance();
        int offset = rightNow.get(Calendar.ZONE_OFFSET);
        // Counts day boundaries crossed rather than 24-hour periods: both times are shifted by the
        // raw zone offset (ZONE_OFFSET, which leaves out daylight saving), rounded up to whole
        // days and subtracted. For example, 23:00 local yesterday against 01:00 local today gives
        // day numbers one apart, so elapsed is 1 after only two hours.
        long elapsed = -((offset + date.getTime()
                + DateUtils.DAY_IN_MILLIS - 1) / DateUtils.DAY_IN_MILLIS);
        elapsed = elapsed + (offset + System.currentTimeMillis() 
                + DateUtils.DAY_IN_MILLIS - 1) / DateUtils.DAY_IN_MILLIS;

        // Seven or more days gives the week label, two to six a day count, exactly one the
        // yesterday label with HH:mm. Zero or negative (a future date) falls back to
        // getRelativeTimeSpan with 1-minute and 1-hour thresholds.
        if (elapsed >= 7) {
            return context.getString(ResourceIds.more_than_week_ago);
        } else if (elapsed >= 2) {   
            return context.getString(ResourceIds.days_ago, elapsed);
        } else if (elapsed == 1) {
            return context.getString(ResourceIds.yesterday_time, timeFormat.format(date));
        } else {
            return getRelativeTimeSpan(context, date.getTime(), 
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.HOUR_IN_MILLIS);
        }
    }

    /**
     * Check if the time specified is in a week.
     * 
     * @param time milliseconds specified
     * @return if the time is within a week
     */
    public static boolean isWithinWeek(long time) {
        long now = System.currentTimeMillis();
        long span = now - time;
        // A future time also counts, since its span is negative.
        if (span < WEEK_MILLIS) {
            return true;
        }
        return false;
    }

    /**
     * Checks if the current time is in between startTime and endTime ("HH:mm").
     * A range whose end is before its start spans midnight.
     *
     * @param startTime The start time.
     * @param endTime The end time.
     * @return Whether the current time is in the specified range.
     */
    public static boolean isInTimeRange(String startTime, String endTime) {
        // Only strings of digits around one colon reach the parsing below; anything else returns
        // false.
        if (!startTime.matches(TIME_PATTERN) || !endTime.matches(TIME_PATTERN)) {
            return false;
        }
        
        int startHour = Integer.parseInt(startTime.split(":")[0]);
        int startMinute = Integer.parseInt(startTime.split(":")[1]);
        int endHour = Integer.parseInt(endTime.split(":")[0]);
        int endMinute = Integer.parseInt(endTime.split(":")[1]);

        int startTotalMinute = startHour * 60 + startMinute;
        int endTotalMinute = endHour * 60 + endMinute;
        int currentTotalMinute = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60
                + Calendar.getInstance().get(Calendar.MINUTE);

        // The range includes the start and excludes the end. When the end is at or after the
        // start, the current minute must satisfy start <= now < end: 09:00 to 18:00 is true at
        // 17:59 and false at 18:00. When the end is before the start the range wraps: 22:00 to
        // 06:00 is true at 23:30 and 05:00, false at 12:00. Equal start and end never match.
        if ((currentTotalMinute < startTotalMinute ||
                (currentTotalMinute >= endTotalMinute && endTotalMinute >= startTotalMinute))
                && (currentTotalMinute > startTotalMinute
                || currentTotalMinute >= endTotalMinute
                || endTotalMinute >= startTotalMinute)) {
            return false;
        }

        return true;
    }

    /**
     * Checks if the time is today.
     * 
     * @param date The time to check.
     * @return If the time is today.
     */
    public static boolean isToday(Date date) {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());

        Calendar tobeCheckTime = Calendar.getInstance();
        tobeCheckTime.setTime(date);

        // Compares year, month and day of month in the default time zone, so the answer follows
        // the device's zone rather than a 24-hour window.
        if (tobeCheckTime.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && tobeCheckTime.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && tobeCheckTime.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
            return true;
        } else {
            return false;
        }
    }
    
    public static String getFriendlyTime(Context context, long time) {
        long now = System.currentTimeMillis();
        long span = now - time;
        
        String result;
        // A span of zero or a future time skips this branch. Under 30 s gives just now; otherwise
        // the minute count is Math.round(minutes + 0.5), so 31 s gives round(1.017) = 1 and 90 s
        // gives round(2.0) = 2.
        if (span > 0 && span < DateUtils.HOUR_IN_MILLIS) {
            if (span < DateUtils.MINUTE_IN_MILLIS / 2) {
                result = context.getString(ResourceIds.just_now); 
            } else {
                long minutes = Math.round((span * 1.0) / DateUtils.MINUTE_IN_MILLIS + 0.5);
                result = context.getString(ResourceIds.minutes_ago, minutes);
            }
        } else {
            int flag;
            if (CommonUtils.is24HourFormat(context)) {
                flag = DateUtils.FORMAT_24HOUR;
            } else {
                flag = DateUtils.FORMAT_12HOUR;
            }
            
            if (DateUtils.isToday(time)) {
                result = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME | flag);
            } else {
                Calendar c = Calendar.getInstance();
                // The epoch fell on a Thursday, so adding three days before dividing by whole
                // weeks puts the boundaries at Monday 00:00 local time (raw offset). A time in the
                // current such week shows its weekday, with the time added only in 24-hour mode;
                // older times show a date.
                int offset = c.getTimeZone().getRawOffset();
                if ((System.currentTimeMillis() + THREE_DAYS_MILLIS + offset) / DateUtils.WEEK_IN_MILLIS ==
                        (time + THREE_DAYS_MILLIS + offset) / DateUtils.WEEK_IN_MILLIS) {
                    if (CommonUtils.is24HourFormat(context)) {
                        result = DateUtils.formatDateTime(context, time, 
                                DateUtils.FORMAT_SHOW_TIME | flag | DateUtils.FORMAT_SHOW_WEEKDAY);
                    } else {
                        result = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_WEEKDAY);
                    }
                } else {
                    result = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE);
                }
            }
        }
        
        return result;
    }

    public static String formatTime(Context context, long time) {
        return getFriendlyTime(context, time);
    }

    public static String formatDate(Context context, Date date) {
        return getDateLabel(context, date);
    }
}
