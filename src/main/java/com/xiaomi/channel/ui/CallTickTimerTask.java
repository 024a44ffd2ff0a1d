/*
 * Timer task that hands each tick to CallTickRunnable through runOnUiThread, so the tick's state
 * changes and toasts run on the UI thread rather than the timer thread.
 */
package com.xiaomi.channel.ui;

import java.util.TimerTask;

class CallTickTimerTask extends TimerTask {

    final AudioCallActivity activity;

    CallTickTimerTask(AudioCallActivity callActivity) {
        activity = callActivity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new CallTickRunnable(this));
    }
}
