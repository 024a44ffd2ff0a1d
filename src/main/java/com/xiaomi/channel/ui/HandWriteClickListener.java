/*
 * Starts handwriting input from the attachment dialog after checking storage. An unmounted or
 * read-only SD card and a full card each show their own toast and stop. Only when both checks pass
 * is a statistic logged and HandWriteActivity started for a result with request code 3.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

class HandWriteClickListener implements View.OnClickListener {
    final ComposeMessageActivity activity;
    final OpenAppDialog dialog;

    HandWriteClickListener(ComposeMessageActivity activity, OpenAppDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        // The mount and read-only checks come before the full check, so a missing card shows the
        // mount message, not the full one.
        if ((CommonUtils.isSdCardUnmounted()) || (CommonUtils.isSdCardReadOnly())) {
            Toast.makeText(this.activity.getApplicationContext(),
                    this.activity.getString(R.string.SDcard_tip_when_send_handwriting),
                    Toast.LENGTH_SHORT).show();
        } else if (CommonUtils.isSdCardFull()) {
            Toast.makeText(this.activity.getApplicationContext(),
                    this.activity.getString(R.string.SDcard_tip_is_full_when_capture_image),
                    Toast.LENGTH_SHORT).show();
        } else {
            MiliaoStatistic.recordStatistic(this.activity,
                    this.activity.chatType == 8 ? 2065 : 2039);
            Intent intent = new Intent(this.activity, HandWriteActivity.class);
            this.activity.startActivityForResult(intent, 3);
        }
    }
}
