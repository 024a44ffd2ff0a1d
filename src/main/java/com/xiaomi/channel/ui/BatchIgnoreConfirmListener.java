/*
 * Runs the batch ignore once the user confirms, calling performBatchAction with code 1 and the
 * ignore tip. It is registered only as the positive button, so it acts for that button alone.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel_mface.R;

class BatchIgnoreConfirmListener implements DialogInterface.OnClickListener {
    final BatchIgnoreClickListener owner;

    BatchIgnoreConfirmListener(BatchIgnoreClickListener ignoreClickListener) {
        owner = ignoreClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.performBatchAction(1,
                        R.string.notification_center_batch_ignore_tip);
    }
}
