/*
 * Serialized task that inserts the SMS welcome messages with the version manager's context each
 * time its process step runs.
 */
package com.xiaomi.channel;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;
import com.xiaomi.channel.providers.WifiMessage$Sms;

class SmsTableUpgradeTask extends SerializedAsyncTask {

    final VersionManager manager;

    SmsTableUpgradeTask(VersionManager manager) {
        this.manager = manager;
    }

    @Override
    public void process() {
        WifiMessage$Sms.insertWelcomeMessages(manager.context);
    }
}
