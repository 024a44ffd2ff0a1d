/*
 * Handles the cancel button of a delete dialog: it only dismisses the dialog and changes nothing
 * else.
 */
package com.xiaomi.channel.common.namecard;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final NameCardActivity activity;

    CancelDeleteListener(NameCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
