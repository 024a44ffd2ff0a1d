/*
 * Starts a prepared NearbyTask through AsyncTaskUtils with no arguments. NearbyLocationCallback
 * posts it to the UI thread.
 */
package com.xiaomi.channel.lbs;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;

class TaskStarter implements Runnable {
    final NearbyLocationCallback parent;
    final NearbyTask task;

    TaskStarter(NearbyLocationCallback parent, NearbyTask task) {
        this.parent = parent;
        this.task = task;
    }

    @Override
    public void run() {
        AsyncTaskUtils.executeTask(task, new Void[0]);
    }
}
