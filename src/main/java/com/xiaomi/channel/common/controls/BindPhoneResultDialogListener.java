/*
 * Click handler for the dialog; it reaches the activity through task.owner and finishes it only
 * when it was constructed with finish true.
 */
package com.xiaomi.channel.common.controls;

import android.content.DialogInterface;

/**
 * OK button of the bind result dialog; it finishes the activity only after a successful bind.
 */
class BindPhoneResultDialogListener implements DialogInterface.OnClickListener {
    final BindPhoneTask task;
    final boolean finishOnClose;

    BindPhoneResultDialogListener(BindPhoneTask task, boolean finish) {
        this.task = task;
        this.finishOnClose = finish;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With finishOnClose false, the click does nothing here.
        if (this.finishOnClose)
            task.owner.activity.finish();
    }
}
