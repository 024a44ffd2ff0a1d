package com.xiaomi.channel;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;
import com.xiaomi.channel.providers.WifiMessage.Sms;

/**
 * Serialized task that inserts the welcome messages through Sms.
 */
class SmsSyncTask extends SerializedAsyncTask {

    final VersionManager manager;

    SmsSyncTask(VersionManager manager) {
        this.manager = manager;
    }

    @Override
    public void process() {
        Sms.insertWelcomeMessages(manager.context);
    }
}
