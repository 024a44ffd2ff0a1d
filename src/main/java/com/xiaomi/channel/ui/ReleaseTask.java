/*
 * From process, releases the tab activity's releasable and then clears the field, so the field
 * must be non-null when the task runs.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;

class ReleaseTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask {
    final XMTabActivity activity;

    ReleaseTask(XMTabActivity xMTabActivity) {
        this.activity = xMTabActivity;
    }

    @Override
    public void process() {
        activity.releasable.release();
        activity.releasable = null;
    }
}
