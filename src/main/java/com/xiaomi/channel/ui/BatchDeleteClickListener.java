/*
 * Asks the user to confirm deleting the selected messages. Only the OK button continues, through
 * BatchDeleteConfirmListener, to the background delete task.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel_mface.R;

class BatchDeleteClickListener implements View.OnClickListener {
    final ComposeMessageActivity activity;

    BatchDeleteClickListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.activity);
        builder.setMessage(R.string.batch_delete_sms_msg_alert);
        builder.setPositiveButton(R.string.ok_button, new BatchDeleteConfirmListener(this));
        // A null listener lets Cancel just dismiss the dialog with no further action.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
