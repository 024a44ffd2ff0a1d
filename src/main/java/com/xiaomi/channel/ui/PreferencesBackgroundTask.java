/*
 * Uploads all contacts through ContactUploader when this serialized task is processed, using the
 * preferences activity as context.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;
import com.xiaomi.channel.sync.ContactUploader;

class PreferencesBackgroundTask extends SerializedAsyncTask {
    final PreferencesActivity activity;

    PreferencesBackgroundTask(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void process() {
        ContactUploader.uploadAllContacts(activity);
    }
}
