/*
 * Runnable that starts a SyncManager sync with its stored context on each run; DailyTaskScheduler
 * posts it daily, first at 18:00.
 */
package com.xiaomi.channel.sync;

import android.content.Context;

/**
 * Task that starts the sync scheduled at 18:00
 */
class EveningRobotSync implements Runnable {
    final Context context;
    final DailyTaskScheduler scheduler;
    
    EveningRobotSync(DailyTaskScheduler scheduler, Context context) {
        this.scheduler = scheduler;
        this.context = context;
    }
    
    @Override
    public void run() {
        SyncManager.startSync(context);
    }
}
