package com.xiaomi.channel.providers;

import android.content.Context;

import com.xiaomi.channel_mface.R;

import java.util.Calendar;

/**
 * Bit i of the mask marks day i of the week, counted with Monday as 0; 127 sets all seven days.
 */
public final class WifiMessage$Remind$DaysOfWeek {

    private int bits;

    public WifiMessage$Remind$DaysOfWeek(int i) {
        this.bits = i;
    }

    private boolean isDaySet(int i) {
        return (bits & (1 << i)) > 0;
    }

    public int getBits() {
        return this.bits;
    }

    /**
     * Returns how many days from the calendar's day until the next set day (0 if today is set), or
     * -1 when no day is set.
     */
    public int daysUntilNextRepeat(Calendar calendar) {
        int j = -1;
        if (bits != 0) {
            j = 0;
            // day index with Monday as 0
            int today = calendar.get(Calendar.DAY_OF_WEEK) - 2;
            // DAY_OF_WEEK puts Sunday at 1, so subtracting 2 gives -1, which is moved to index 6.
            if (today < 0) {
                today = 6;
            }
            // With at least one of the low seven bits set this stops before 7; bits set only above
            // bit 6 let j reach 7.
            while (j < 7 && !isDaySet((j + today) % 7)) {
                j++;
            }
        }
        return j;
    }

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
        // Drops only the last character, on the assumption that remind_separator is exactly one
        // character long.
        CharSequence charsequence = stringbuilder.subSequence(0, stringbuilder.length() - 1);
        return charsequence.toString();
    }

    public void setDay(int i, boolean value) {
        if (value) {
            bits |= 1 << i;
        }
        else {
            bits &= ~(1 << i);
        }
    }

    public void copyFrom(WifiMessage$Remind$DaysOfWeek daysofweek) {
        this.bits = daysofweek.bits;
    }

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
