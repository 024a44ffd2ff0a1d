/*
 * Splits a count of seconds into hours, minutes and seconds and appends each with its localized
 * unit string.
 */
package com.xiaomi.channel.util;

import android.content.Context;

import com.xiaomi.channel_mface.R;

/**
 * Formats call lengths with the localized hour, minute and second units, e.g. 3723 seconds gives
 * 1 hour 2 minutes 3 seconds; leading units that are zero are left out.
 */
public class DateTimeUtils {

    public static String formatDuration(int seconds, Context context) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        StringBuilder result = new StringBuilder();
        if (hours > 0) {
            result.append(hours).append(context.getString(R.string.hour));
        }
        // Minutes are shown whenever hours are, even when zero: 3605 gives 1 hour 0 minutes 5
        // seconds.
        if (hours > 0 || minutes > 0) {
            result.append(minutes).append(context.getString(R.string.minute));
        }
        // Seconds are always appended, so 0 gives 0 seconds.
        result.append(seconds % 60).append(context.getString(R.string.second));
        return result.toString();
    }
}
