/*
 * Dispatches the options dialog by item index. Index 0 opens the batch-handling screen for msg
 * type 1107 with request code 0, 1 shows the clear-all dialog and 2 shows the type choice dialog.
 * Any other index is ignored.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.content.Intent;

class OptionsDialogClickListener implements DialogInterface.OnClickListener {
    final ShowOptionsClickListener owner;

    OptionsDialogClickListener(ShowOptionsClickListener optionsClickListener) {
        owner = optionsClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                Intent i = new Intent(owner.activity, NotificationCenterBatchHandleActivity.class);
                i.putExtra("extra_notification_msg_type", 1107);
                owner.activity.startActivityForResult(i, 0);
                break;
            case 1:
                owner.activity.showClearAllDialog();
                break;
            case 2:
                owner.activity.showTypeChoiceDialog();
                break;
        }
    }
}
