/*
 * Asks for confirmation before a batch ignore. With at least one selected message it shows a
 * dialog whose OK button runs the ignore through BatchIgnoreConfirmListener.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel_mface.R;

class BatchIgnoreClickListener implements View.OnClickListener {
    final NotificationCenterBatchHandleActivity activity;

    BatchIgnoreClickListener(NotificationCenterBatchHandleActivity batchHandleActivity) {
        activity = batchHandleActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.selectedMessages.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.notification_center_ignore_tip);
            builder.setPositiveButton(R.string.ok_button, new BatchIgnoreConfirmListener(this));
            // Cancel has no listener, so dismissing the dialog leaves the selection as it was.
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }
}
