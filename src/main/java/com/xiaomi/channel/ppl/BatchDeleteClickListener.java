/*
 * Asks for confirmation when the batch-delete control is clicked. Only the positive button acts,
 * by handing off to BatchDeleteConfirmListener. The activity field is package-visible so that the
 * confirm chain can reach the adapter's selection.
 */
package com.xiaomi.channel.ppl;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel_mface.R;

final class BatchDeleteClickListener implements View.OnClickListener {

    final PPLComposeActivity activity;

    BatchDeleteClickListener(PPLComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setMessage(R.string.batch_delete_sms_msg_alert);
        adb.setPositiveButton(R.string.ok_button, new BatchDeleteConfirmListener(this));
        adb.setNegativeButton(R.string.cancel, null);
        adb.show();
    }

}
