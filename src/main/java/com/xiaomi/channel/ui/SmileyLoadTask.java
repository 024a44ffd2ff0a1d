/*
 * Serialized background task that checks, through SmileyUtils, whether the smiley resources have
 * been downloaded.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.smiley.SmileyUtils;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;

/**
 * Task to load Smiley.
 */
class SmileyLoadTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask {
    final XMTabActivity activity;

    SmileyLoadTask(XMTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void process() {
        // Runs when the serialized task processor reaches this task in its queue.
        SmileyUtils.checkDownloaded(activity);
    }
}
