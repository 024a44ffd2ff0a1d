package com.xiaomi.channel.sync;

import java.util.TimerTask;

/**
 * Timer task that posts the designated runnable.
 */
class PostRunnableTask extends TimerTask {
    /**
     * Posted again on each timer tick; the same runnable instance is reused.
     */
    final Runnable task;
    final DailyTaskScheduler scheduler;
    
    PostRunnableTask(DailyTaskScheduler scheduler, Runnable task) {
        this.scheduler = scheduler;
        this.task = task;
    }
    
    @Override
    public void run() {
        // Post the runnable onto the handler
        scheduler.handler.post(task);
    }
}
