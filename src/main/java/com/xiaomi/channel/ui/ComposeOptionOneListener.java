/*
 * Handles the photo option of the attachment dialog. It dismisses the dialog, records statistic
 * 2070 when the chat type is 8 or 2045 otherwise, and then hands control to the activity's
 * takePhoto.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.util.MiliaoStatistic;

class ComposeOptionOneListener implements View.OnClickListener {
    final ComposeMessageActivity activity;
    final OpenAppDialog dialog;

    ComposeOptionOneListener(ComposeMessageActivity activity, OpenAppDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        MiliaoStatistic.recordStatistic(this.activity.appContext,
                this.activity.chatType == 8 ? 2070 : 2045);
        this.activity.takePhoto();
    }
}
