/*
 * Stores remind rows through the provider at RemindContentProvider.CONTENT_URI and schedules their
 * wake-up alarms. Callers build a row with buildValues or read one back with valuesFromCursor.
 * They insert it and get the new id from the returned URI. They then pass the remind time, the row
 * URI and the repeat bits to scheduleAlarm, and cancelAlarm rebuilds the same intent to drop that
 * alarm. Deleting a remind first removes the attachment row it points to under
 * WifiMessage$Sms.ATTACHMENT_URI, then the remind itself. DaysOfWeek holds the repeat mode as a
 * weekday bit mask and finds the next set day for repeating alarms.
 */
package com.xiaomi.channel.providers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.xiaomi.channel.service.receiver.RemindManagerReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import com.xiaomi.channel_mface.R;

final public class WifiMessage$Remind implements BaseColumns {
    public static final int SNOOZE_NONE = 0;
    public static final int SNOOZE_5_MINUTES = 5;
    public static final int SNOOZE_15_MINUTES = 15;
    public static final int SNOOZE_20_MINUTES = 20;
    public static final String REMIND_TIME = "remind_time";
    public static final String REMIND_TEXT = "remind_text";
    public static final String ATTACHMENT_ID = "attachment_id";
    public static final String BUDDY_ID = "buddy_id";
    public static final String REMIND_STATUS = "remind_status";
    public static final String IS_ACCEPTED = "is_accepted";
    public static final String REPEAT_MODE = "repeat_mode";
    public static final String FROM_OR_TO = "from_or_to";
    public static final Uri CONTENT_URI = RemindContentProvider.CONTENT_URI;
    /**
     * Column order must match the INDEX_ constants below, because valuesFromCursor and any reader
     * of a cursor queried with this projection fetch columns by those positions.
     */
    public static final String[] PROJECTION = {
        "_id", "remind_time", "remind_text", "attachment_id", "buddy_id", "remind_status", "is_accepted", "repeat_mode", "from_or_to"
    };
    public static final int INDEX_ID = 0;
    public static final int INDEX_REMIND_TIME = 1;
    public static final int INDEX_REMIND_TEXT = 2;
    public static final int INDEX_ATTACHMENT_ID = 3;
    public static final int INDEX_BUDDY_ID = 4;
    public static final int INDEX_REMIND_STATUS = 5;
    public static final int INDEX_IS_ACCEPTED = 6;
    public static final int INDEX_REPEAT_MODE = 7;
    public static final int INDEX_FROM_OR_TO = 8;
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int STATE_DEFAULT = 0;

    /**
     * Inserts a remind tied to an attachment, with empty text and status 0, and returns the new id
     * or -1 as insertRemindFull does.
     */
    public static long insertRemind(long remindId, long remindTime, long attachmentId, long buddyId, long isAccepted, long repeatMode, String fromOrTo, Context context) {
        return insertRemindFull(remindId, remindTime, "", attachmentId, buddyId, 0L, isAccepted, repeatMode, fromOrTo, context);
    }

    /**
     * Inserts a text remind for a buddy, with attachment id 0 and status 0.
     */
    public static long insertRemindForBuddy(long remindId, long remindTime, String remindText, long buddyId, long isAccepted, long repeatMode, String fromOrTo, Context context) {
        return insertRemindFull(remindId, remindTime, remindText, 0L, buddyId, 0L, isAccepted, repeatMode, fromOrTo, context);
    }

    /**
     * The caller's remindId is written into the _id column; the id returned is parsed from the
     * second path segment of the URI the insert returns, and a null URI gives -1.
     */
    public static long insertRemindFull(long remindId, long remindTime, String remindText, long attachmentId, long buddyId, long remindStatus, long isAccepted, long repeatMode,
        String fromOrTo, Context context) {
        ContentValues contentvalues = buildValues(remindId, remindTime, remindText, attachmentId, buddyId, remindStatus, isAccepted, repeatMode, fromOrTo);
        Uri uri = context.getContentResolver().insert(CONTENT_URI, contentvalues);
        if (uri != null) {
            return Long.parseLong(uri.getPathSegments().get(1));
        }
        return -1L;
    }

    /**
     * Uses only the hour and minute of remindTime: it starts from today at that clock time, moves
     * to tomorrow if that moment is not later than now, then skips ahead to the next weekday set
     * in the mask. Example: on a Wednesday at 10:00, with remindTime at 09:30 and only Monday set,
     * 09:30 has passed so the date becomes Thursday, daysUntilNextRepeat returns 4, and the result
     * is the coming Monday at 09:30.
     */
    private static long nextAlarmTime(long remindTime, DaysOfWeek daysofweek) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        Calendar remindCalendar = Calendar.getInstance();
        remindCalendar.setTime(new Date(remindTime));
        int remindHour = remindCalendar.get(Calendar.HOUR_OF_DAY);
        int remindMinute = remindCalendar.get(Calendar.MINUTE);
        // Equal hour and minute count as passed, so the alarm is never set for the current minute.
        if (remindHour < currentHour || remindHour == currentHour && remindMinute <= currentMinute) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND; zeroing the last two
        // puts the alarm exactly on the minute.
        calendar.set(11, remindHour);
        calendar.set(12, remindMinute);
        calendar.set(13, 0);
        calendar.set(14, 0);
        int i = daysofweek.daysUntilNextRepeat(calendar);
        // A result of 0 means the chosen date is already a set day, so no shift is made.
        if (i > 0) {
            calendar.add(Calendar.DAY_OF_WEEK, i);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Same insert and id parsing as insertRemindFull, for values the caller has already built, for
     * example with valuesFromCursor.
     */
    public static long insertRemindValues(ContentValues contentvalues, Context context) {
        Uri uri = context.getContentResolver().insert(CONTENT_URI, contentvalues);
        if (uri != null) {
            return Long.parseLong(uri.getPathSegments().get(1));
        }
        return -1L;
    }

    public static ContentValues buildValues(long id, long remindTime, String remindText, long attachmentId, long buddyId, long remindStatus, long isAccepted, long repeatMode,
        String fromOrTo) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("_id", Long.valueOf(id));
        contentvalues.put("remind_time", Long.valueOf(remindTime));
        contentvalues.put("remind_text", remindText);
        contentvalues.put("attachment_id", Long.valueOf(attachmentId));
        contentvalues.put("buddy_id", Long.valueOf(buddyId));
        contentvalues.put("remind_status", Long.valueOf(remindStatus));
        contentvalues.put("is_accepted", Long.valueOf(isAccepted));
        contentvalues.put("repeat_mode", Long.valueOf(repeatMode));
        contentvalues.put("from_or_to", fromOrTo);
        return contentvalues;
    }

    /**
     * Reads only the first row and expects its columns in PROJECTION order; a null or empty cursor
     * gives null.
     */
    public static ContentValues valuesFromCursor(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            return buildValues(cursor.getLong(INDEX_ID), cursor.getLong(INDEX_REMIND_TIME), cursor.getString(INDEX_REMIND_TEXT), cursor.getLong(INDEX_ATTACHMENT_ID),
                cursor.getLong(INDEX_BUDDY_ID), cursor.getLong(INDEX_REMIND_STATUS), cursor.getLong(6), cursor.getLong(7), cursor.getString(8));
        }
        return null;
    }

    /**
     * A repeating mode moves the alarm to the next matching weekday from nextAlarmTime, while a
     * non-repeating remind fires at remindTime as given. FLAG_CANCEL_CURRENT cancels any earlier
     * PendingIntent built from the same action, receiver and data URI, so rescheduling a remind
     * supersedes its previous alarm.
     */
    public static void scheduleAlarm(long remindTime, Uri uri, long repeatMode, Context context) {

        DaysOfWeek daysofweek = new DaysOfWeek((int)repeatMode);
        long time;
        if (daysofweek.isRepeating()) {
            time = nextAlarmTime(remindTime, daysofweek);
        }
        else {
            time = remindTime;
        }
        AlarmManager alarmmanager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, RemindManagerReceiver.class);
        intent.setAction("com.xiaomi.channel.trigger_remind_alarm");
        intent.setData(uri);
        android.app.PendingIntent pendingintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmmanager.set(AlarmManager.RTC_WAKEUP, time, pendingintent);
    }

    /**
     * Builds the remind's row URI from its id and deletes the remind together with its attachment.
     */
    public static boolean deleteRemindById(long remindId, Context context) {
        Uri uri = ContentUris.withAppendedId(CONTENT_URI, remindId);
        return deleteRemind(uri, context);
    }

    /**
     * Returns true only when the remind row itself was deleted. The attachment id is read before
     * the remind row goes, because afterwards it can no longer be looked up. If the query finds no
     * row, only the remind delete runs.
     */
    public static boolean deleteRemind(Uri uri, Context context) {
        boolean flag = false;
        // parseId gives -1 for a URI with no trailing id segment, so such a URI deletes nothing
        // and returns false.
        if (ContentUris.parseId(uri) > -1L) {
            Cursor cursor = context.getContentResolver().query(uri, new String[] {
                "attachment_id"
            }, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    String where = (new StringBuilder()).append("_id = ").append(cursor.getString(0)).toString();
                    context.getContentResolver().delete(WifiMessage$Sms.ATTACHMENT_URI, where, null);
                }
                int i = context.getContentResolver().delete(uri, null, null);
                if (i > 0) {
                    flag = true;
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return flag;
    }

    /**
     * Collects the attachment ids of every matching remind first, deletes each of those attachment
     * rows and closes the cursor. Only then does it delete the reminds with the same selection.
     * True means at least one remind row was removed.
     */
    public static boolean deleteRemindsWhere(Uri uri, String where, String[] selectionArgs, Context context) {
        ArrayList<String> arraylist = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {
                "attachment_id"
            }, where, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    arraylist.add(cursor.getString(0));
                }
            }
            for (String attachmentId : arraylist) {
                context.getContentResolver().delete(WifiMessage$Sms.ATTACHMENT_URI, "_id= ?", new String[] {
                    attachmentId
                });
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return context.getContentResolver().delete(uri, where, selectionArgs) > 0;
    }

    /**
     * Uses the same action, receiver and data URI as scheduleAlarm so AlarmManager matches and
     * removes the alarm set for this remind.
     */
    public static void cancelAlarm(Uri uri, Context context) {
        AlarmManager alarmmanager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, RemindManagerReceiver.class);
        intent.setAction("com.xiaomi.channel.trigger_remind_alarm");
        intent.setData(uri);
        android.app.PendingIntent pendingintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmmanager.cancel(pendingintent);
    }


    /**
     * Repeat mode as a bit mask with bit 0 for Monday through bit 6 for Sunday; 0 means the remind
     * does not repeat.
     */
    public final static class DaysOfWeek {

        private int bits;

        public DaysOfWeek(int i) {
            this.bits = i;
        }

        private boolean isDaySet(int i) {
            return (bits & (1 << i)) > 0;
        }

        public int getBits() {
            return this.bits;
        }

        /**
         * Counts days forward from the calendar's weekday to the first set bit, wrapping from
         * Sunday to Monday with % 7. It returns -1 when no bit is set, 0 when the calendar's own
         * day is set, and 7 when bits are set only above bit 6. Example: Monday and Wednesday set
         * (binary 101) on a Tuesday gives today 1; day 1 is unset and day 2 is set, so it returns
         * 1.
         */
        public int daysUntilNextRepeat(Calendar calendar) {
            int j = -1;
            if (bits != 0) {
                j = 0;
                // day index with Monday as 0
                int today = calendar.get(Calendar.DAY_OF_WEEK) - 2;
                // DAY_OF_WEEK is 1 for Sunday, which gives -1 above, so Sunday is mapped to index
                // 6.
                if (today < 0) {
                    today = 6;
                }
                while (j < 7 && !isDaySet((j + today) % 7)) {
                    j++;
                }
            }
            return j;
        }

        /**
         * 127 means all seven day bits are set. Otherwise the names of the set days from
         * remind_repeat_mode_week_days are joined, each followed by the separator, and the final
         * character is dropped to remove the trailing separator.
         */
        public String describe(Context context) {
            if (bits == 0) {
                return context.getString(R.string.remind_not_repeat_status);
            }
            if (bits == 127) {
                return context.getString(R.string.remind_repeat_everyday);
            }
            StringBuilder stringbuilder = new StringBuilder();
            for (int i = 0; i < getDays().length; i++) {
                if (getDays()[i]) {
                    stringbuilder.append((context.getResources().getStringArray(R.array.remind_repeat_mode_week_days))[i]
                        + context.getString(R.string.remind_separator));
                }
            }
            CharSequence charsequence = stringbuilder.subSequence(0, stringbuilder.length() - 1);
            return charsequence.toString();
        }

        /**
         * Sets or clears bit i, where i is a day index from 0 to 6 in Monday-first order.
         */
        public void setDay(int i, boolean value) {
            if (value) {
                bits |= 1 << i;
            }
            else {
                bits &= ~(1 << i);
            }
        }

        public void copyFrom(DaysOfWeek daysofweek) {
            this.bits = daysofweek.bits;
        }

        /**
         * Expands the low seven bits into a Monday-first array that describe walks by index.
         */
        public boolean[] getDays() {
            boolean aflag[] = new boolean[7];
            for (int i = 0; i < 7; i++) {
                aflag[i] = isDaySet(i);
            }

            return aflag;
        }

        public boolean isRepeating() {
            return bits != 0;
        }

    }
}
