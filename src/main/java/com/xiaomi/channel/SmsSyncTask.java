/*
 * Holds the version manager only to reach its context, which the insert call needs each time
 * process runs.
 */
package com.xiaomi.channel;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;
import com.xiaomi.channel.providers.WifiMessage$Sms;

/**
 * Serialized task that inserts the welcome messages through WifiMessage$Sms.
 */
class SmsSyncTask extends SerializedAsyncTask {

    final VersionManager manager;

    SmsSyncTask(VersionManager manager) {
        this.manager = manager;
    }

    @Override
    public void process() {
        WifiMessage$Sms.insertWelcomeMessages(manager.context);
    }
}
