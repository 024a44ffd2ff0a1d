/*
 * Serialized task that makes sure the robot buddies exist, passing the version manager's context
 * to the buddy syncer on each run.
 */
package com.xiaomi.channel;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;
import com.xiaomi.channel.sync.BuddySyncer;

class ConfigUpdateTask extends SerializedAsyncTask {

    final VersionManager manager;

    ConfigUpdateTask(VersionManager manager) {
        this.manager = manager;
    }

    @Override
    public void process() {
        BuddySyncer.ensureRobotBuddies(manager.context);
    }
}
