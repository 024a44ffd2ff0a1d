/*
 * Timer task that posts OnlineAck5sTimeoutRunnable to the activity's UI thread, moving the timeout
 * check off the timer thread.
 */
package com.xiaomi.channel.ui;

import java.util.TimerTask;

class OnlineAck5sTimerTask extends TimerTask {

    final AudioCallActivity activity;

    OnlineAck5sTimerTask(AudioCallActivity callActivity) {
        activity = callActivity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new OnlineAck5sTimeoutRunnable(this));
    }
}
