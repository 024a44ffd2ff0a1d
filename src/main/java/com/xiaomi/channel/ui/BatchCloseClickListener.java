/*
 * Closes the batch-handling screen when its close view is tapped, without touching the selection
 * or running any batch action.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class BatchCloseClickListener implements View.OnClickListener {
    final NotificationCenterBatchHandleActivity activity;

    BatchCloseClickListener(NotificationCenterBatchHandleActivity batchHandleActivity) {
        activity = batchHandleActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
