/*
 * Holds at most one pending wake-up alarm. registerWakeup schedules a one-shot RTC_WAKEUP
 * broadcast of the intent at an absolute wall-clock time in milliseconds, and unregisterWakeup
 * cancels it. The PendingIntent field is the shared state, and the synchronized methods keep it
 * consistent across threads.
 */
package com.xiaomi.channel.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.common.utils.MyLog;

public class WakeupManager {
    private PendingIntent wakeupIntent = null;
    private Context context = null;

    public WakeupManager(Context context) {
        this.context = context;
    }

    /**
     * Ignored while an alarm is recorded. Nothing clears the field when the alarm fires, so call
     * unregisterWakeup before scheduling again.
     */
    public synchronized void registerWakeup(long millisecond, Intent intent) {
        if (wakeupIntent == null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            wakeupIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmManager.set(AlarmManager.RTC_WAKEUP, millisecond, wakeupIntent);
            MyLog.info("register wakeup timer");
        }
    }

    public synchronized void unregisterWakeup() {
        if (wakeupIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(wakeupIntent);
            wakeupIntent = null;
            MyLog.info("unregister wakeup timer");
        }
    }

    public synchronized boolean isRegistered() {
        return (wakeupIntent != null);
    }
}
