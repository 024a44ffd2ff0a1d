/*
 * Serialized background task that refreshes the open-app data when the task processor runs it.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.openApp.OpenAppManager;

/**
 * Task to refresh open app.
 */
class OpenAppTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask {
    final XMTabActivity activity;

    OpenAppTask(XMTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void process() {
        // Runs inside process(), so it goes through the processor's queue and does not start its
        // own thread.
        OpenAppManager.refresh(activity);
    }
}
