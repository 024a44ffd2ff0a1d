/*
 * Uploads all contacts through ContactUploader from process, the task's work step, and does
 * nothing after it.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.sync.ContactUploader;

class InitTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask {
    final XMTabActivity activity;

    InitTask(XMTabActivity xMTabActivity) {
        this.activity = xMTabActivity;
    }

    @Override
    public void process() {
        ContactUploader.uploadAllContacts(activity);
    }
}
