/*
 * Wraps a single repeating AlarmManager broadcast. start registers it if none is active, cancel
 * removes it, and isRunning reports whether one is held. The pendingIntent field is the shared
 * state, and every method is synchronized on the instance so that start and cancel cannot
 * interleave.
 */
package com.xiaomi.channel.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.xiaomi.channel.common.utils.MyLog;

public class AlarmManagerTimer {
    private PendingIntent pendingIntent = null;
    private Context context = null;

    public AlarmManagerTimer(Context context) {
        this.context = context;
    }

    public synchronized void cancel() {
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) this.context
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            // Clearing the field lets a later start register again and makes isRunning return
            // false.
            pendingIntent = null;
            MyLog.logInfo("unregister timer");
        }
    }

    /**
     * A call made while running is ignored, even with a different period or intent, so cancel
     * first to change them. The first broadcast is due at once, since the start time is now on the
     * elapsed-realtime clock. After that it repeats every periodTime milliseconds and wakes the
     * device if it is asleep.
     */
    public synchronized void start(long periodTime, Intent i) {
        if (pendingIntent == null) {
            AlarmManager alarmManager = (AlarmManager) this.context
                    .getSystemService(Context.ALARM_SERVICE);
            pendingIntent = PendingIntent.getBroadcast(this.context, 0, i, 0);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(), periodTime, pendingIntent);
            MyLog.logInfo("register timer");
        }
    }

    public synchronized boolean isRunning() {
        return pendingIntent != null;
    }
}
