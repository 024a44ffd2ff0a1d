/*
 * Tracks a night mode in static state: screen-off and user-present broadcasts call
 * onScreenChanged. That method leaves night mode whenever the screen is on or the time falls
 * outside the quiet window set in preferences (01:00 to 07:00 by default). Inside the window, the
 * first screen-off moves to pending and schedules a wakeup one check interval later. A later call
 * after that interval enters night mode, which disconnects the channel and schedules a wakeup at
 * the window's end. register must run first, since the other methods use the WakeupManager it
 * creates.
 */
package com.xiaomi.channel.recommend;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.XMDateUtils;
import com.xiaomi.channel.service.receiver.PushTimerReceiver;
import com.xiaomi.channel.service.receiver.WakeupReceiver;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.WakeupManager;

import java.util.Calendar;

public class NightModeManager {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_AWAKE = 1;
    public static final int MODE_PENDING = 2;
    public static final int MODE_NIGHT = 3;
    private static WakeupManager wakeupManager;
    private static ScreenStateReceiver screenReceiver;
    public static int mode = 0;
    /**
     * 15 minutes: how long the mode must stay pending before night mode is entered.
     */
    private static int checkIntervalMs = 900000;
    private static long pendingSince = 0;

    public static void register() {
        wakeupManager = new WakeupManager(AppGlobals.getApplication());
        screenReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        AppGlobals.getApplication().registerReceiver(screenReceiver, filter);
    }

    public static void unregister() {
        AppGlobals.getApplication().unregisterReceiver(screenReceiver);
    }

    public static void onScreenChanged() {
        boolean screenOn = ((PowerManager) AppGlobals.getApplication().getSystemService("power")).isScreenOn();
        if (screenOn) {
            exitNightMode();
        } else if (!XMDateUtils.isInTimeRange(MLPreferenceUtils.getString(AppGlobals.getApplication(), "pref_no_message_start", "01:00"), MLPreferenceUtils.getString(AppGlobals.getApplication(), "pref_no_message_end", "07:00"))) {
            exitNightMode();
        } else if (mode == 3) {
            MyLog.log("check the night mode in night mode");
        } else if (mode == 2) {
            MyLog.debug("check night mode in pending mode");
            // enter night mode only after staying pending for the whole interval
            if (System.currentTimeMillis() - pendingSince >= ((long) checkIntervalMs)) {
                enterNightMode();
            }
        } else {
            // Reached from mode 0 or 1; the wakeup goes to PushTimerReceiver at the moment the
            // interval ends.
            mode = 2;
            pendingSince = System.currentTimeMillis();
            wakeupManager.registerWakeup(pendingSince + checkIntervalMs, new Intent(AppGlobals.getApplication(), PushTimerReceiver.class));
        }
    }

    public static void exitNightMode() {
        // The mode becomes awake even when night mode was not set. The startup task is scheduled
        // only if the night flag was set and the service is not disabled.
        mode = 1;
        if (MLPreferenceUtils.isNightMode(AppGlobals.getApplication())) {
            MLPreferenceUtils.setNightMode(AppGlobals.getApplication(), false);
            MyLog.log("quit night mode");
            if (!MLPreferenceUtils.isServiceDisabled(AppGlobals.getApplication())) {
                MLServiceClient.scheduleStartupTask();
            }
        }
        if (wakeupManager.isRegistered()) {
            MyLog.debug("停掉唤醒");
            wakeupManager.unregisterWakeup();
        }
    }

    private static void enterNightMode() {
        MyLog.debug("进入夜间模式,关闭连接，不尝试重连");
        mode = 3;
        MLServiceClient.disconnectChannel(AppGlobals.getApplication());
        MLPreferenceUtils.setNightMode(AppGlobals.getApplication(), true);
        if (wakeupManager.isRegistered()) {
            wakeupManager.unregisterWakeup();
        }
        String[] values = MLPreferenceUtils.getString(AppGlobals.getApplication(), "pref_no_message_end", "07:00").split(":");
        int hour = Integer.parseInt(values[0]);
        int minute = Integer.parseInt(values[1]);
        Calendar c = Calendar.getInstance();
        // Calendar fields 11, 12 and 6 are hour of day, minute and day of year. If the end time is
        // not later than now, it moves to tomorrow, e.g. end 07:00 at 23:30 gives 420 <= 1410, so
        // tomorrow 07:00, while at 05:00 it stays today.
        if (hour * 60 + minute <= (c.get(11) * 60) + c.get(12)) {
            c.add(6, 1);
        }
        c.set(11, hour);
        c.set(12, minute);
        // Only an end hour of 7 gets a random shift of up to about 15 minutes either way.
        if (hour == 7) {
            c.add(12, (int) ((Math.random() * 30.0d) - 15.0d));
        }
        wakeupManager.registerWakeup(c.getTimeInMillis(), new Intent(AppGlobals.getApplication(), WakeupReceiver.class));
    }
}
