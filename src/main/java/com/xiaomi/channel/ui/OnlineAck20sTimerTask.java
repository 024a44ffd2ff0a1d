/*
 * Timer task whose only job is to post OnlineAck20sTimeoutRunnable to the activity's UI thread
 * when the timer fires.
 */
package com.xiaomi.channel.ui;

import java.util.TimerTask;

class OnlineAck20sTimerTask extends TimerTask {

    final AudioCallActivity activity;

    OnlineAck20sTimerTask(AudioCallActivity callActivity) {
        activity = callActivity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new OnlineAck20sTimeoutRunnable(this));
    }
}
