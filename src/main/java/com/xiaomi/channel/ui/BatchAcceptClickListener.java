/*
 * Starts the batch accept on the batch-handling screen, passing action code 0 and the accept tip
 * string. It does nothing when no messages are selected.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel_mface.R;

class BatchAcceptClickListener implements View.OnClickListener {
    final NotificationCenterBatchHandleActivity activity;

    BatchAcceptClickListener(NotificationCenterBatchHandleActivity batchHandleActivity) {
        activity = batchHandleActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.selectedMessages.size() > 0) {
            activity.performBatchAction(0,
                            R.string.notification_center_batch_accept_tip);
        }
    }
}
