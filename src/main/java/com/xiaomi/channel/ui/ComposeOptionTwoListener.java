/*
 * Handles the image-pick option of the attachment dialog. It dismisses the dialog, records
 * statistic 2071 when the chat type is 8 or 2046 otherwise, and then hands control to the
 * activity's pickImage.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.util.MiliaoStatistic;

class ComposeOptionTwoListener implements View.OnClickListener {
    final ComposeMessageActivity activity;
    final OpenAppDialog dialog;

    ComposeOptionTwoListener(ComposeMessageActivity activity, OpenAppDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        MiliaoStatistic.recordStatistic(this.activity.appContext,
                this.activity.chatType == 8 ? 2071 : 2046);
        this.activity.pickImage();
    }
}
