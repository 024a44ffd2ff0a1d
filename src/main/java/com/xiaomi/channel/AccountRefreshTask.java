/*
 * Serialized task that reports this device to the account service, building a fresh AccountApi
 * from the version manager's context on each run.
 */
package com.xiaomi.channel;

import com.xiaomi.channel.account.AccountApi;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;

class AccountRefreshTask extends SerializedAsyncTask {

    final VersionManager manager;

    AccountRefreshTask(VersionManager manager) {
        this.manager = manager;
    }

    @Override
    public void process() {
        new AccountApi(manager.context).reportDevice();
    }
}
