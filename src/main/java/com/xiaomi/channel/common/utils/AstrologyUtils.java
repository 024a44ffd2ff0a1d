/*
 * Parses birthday strings in year-month-day or month-day form into a SimpleDate. From that it
 * derives a zodiac sign name taken from a string-array resource, or an age in whole years.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.common.CommonResources;

import java.util.Date;

public class AstrologyUtils
{
    /**
     * Cusp day per month, indexed by month minus 1: a day up to and including this value still
     * belongs to the earlier sign.
     */
    protected static int[] CUSP_DAYS = { 20, 19, 20, 20, 20, 20, 21, 22, 22, 22, 21, 21 };

    protected static SimpleDate parseDate(String birthday) { SimpleDate date = new SimpleDate();
        String[] items;
        try {
            if (!TextUtils.isEmpty(birthday)) {
                items = birthday.split("-");

                if (items.length == 3) {
                    date.year = Integer.parseInt(items[0]);
                    date.month = Integer.parseInt(items[1]);
                    date.day = Integer.parseInt(items[2]);

                    // -1 is SimpleDate's value for no year, so an explicit year of -1 is refused
                    // rather than mistaken for a missing one.
                    if (date.year == -1) {
                        return null;
                    }

                    if ((date.month < 1) || (date.month > 12)) {
                        return null;
                    }

                    // Days are checked against 1 to 31 for every month alike.
                    if ((date.day < 1) || (date.day > 31)) {
                        return null;
                    }
                } else {
                    // Two parts are read as month-day and year stays -1, so getAge returns -1 for
                    // such input.
                    if (items.length != 2) {
                        return null;
                    }

                    date.month = Integer.parseInt(items[0]);
                    date.day = Integer.parseInt(items[1]);

                    if ((date.month < 1) || (date.month > 12)) {
                        return null;
                    }

                    if ((date.day < 1) || (date.day > 31)) {
                        return null;
                    }
                }
                return date;
            }
        } catch (NumberFormatException ex) {
            // A non-numeric part is logged and gives null; a null or empty string gives null
            // without logging.
            MyLog.error("AstrologyUtils.parseDate ", ex);
        }
        return null;
    }

    public static String getZodiacSign(Context context, String birthday) {
        String[] signs = context.getResources().getStringArray(CommonResources.zodiac_signs);
        SimpleDate date = parseDate(birthday);
        // Example: month 3, day 25 is past CUSP_DAYS[2] = 20, so the index is (3 + 9) % 12 = 0,
        // while day 10 gives (3 + 8) % 12 = 11. An unparsable birthday gives null.
        String userTag = (date == null) ? null : (date.day <= CUSP_DAYS[(date.month - 1)]) ? signs[((date.month + 8) % 12)] : signs[((date.month + 9) % 12)];

        return userTag;
    }

    public static int getAge(String birthday) {
        int age = -1;
        Date date = new Date();
        SimpleDate d = parseDate(birthday);

        if ((d != null) && (d.year >= 0)) {
            // Date.getYear counts from 1900 and getMonth from 0. The age starts one below the year
            // difference and gains one if the birth month is past, or is the current month and the
            // day is reached.
            age = date.getYear() + 1900 - d.year - 1;

            if (date.getMonth() + 1 > d.month) {
                age++;
            }
            else if ((date.getMonth() + 1 == d.month) && (
              (date
              .getDate() >= d.day))) {
                age++;
            }
        }

        return age;
    }

    public static class SimpleDate
    {
        public int year = -1;
        public int month = -1;
        public int day = -1;

        protected SimpleDate() {
        }
    }
}
