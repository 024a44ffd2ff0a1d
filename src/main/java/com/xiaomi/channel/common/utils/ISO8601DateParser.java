/*
 * Formats dates as ISO 8601 text in UTC with a +00:00 suffix and parses such text back. A new
 * SimpleDateFormat is built on each call because that class is not thread-safe.
 */
package com.xiaomi.channel.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ISO8601DateParser
{
    public static String formatIso8601(Date date)
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        String time = df.format(date);
        // The z pattern prints the zone name UTC here, so it is swapped for +00:00; for example,
        // 12:30:00UTC becomes 12:30:00+00:00.
        return (time.substring(0, time.length() - 3) + time.substring(time.length() - 3, time.length())).replaceAll("UTC", "+00:00");
    }

    public static Date parseIso8601(String date) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        // Rewrites the offset into a form the z pattern accepts. A trailing Z becomes GMT-00:00;
        // otherwise the last six characters, such as +08:00, are taken as the offset and prefixed
        // with GMT. Input shorter than six characters throws.
        if (date.endsWith("Z"))
            date = date.substring(0, date.length() - 1) + "GMT-00:00";
        else {
            date = date.substring(0, date.length() - 6) + "GMT" + date.substring(date.length() - 6, date.length());
        }
        return df.parse(date);
    }

    public static Date parse(String date) throws ParseException {
        return parseIso8601(date);
    }
}
