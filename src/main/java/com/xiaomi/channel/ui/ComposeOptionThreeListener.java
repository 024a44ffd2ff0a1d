/*
 * Handles the GIF option of the attachment dialog. It dismisses the dialog, records statistic 2072
 * when the chat type is 8 or 2047 otherwise, and then hands control to the activity's recordGif.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.util.MiliaoStatistic;

class ComposeOptionThreeListener implements View.OnClickListener {
    final ComposeMessageActivity activity;
    final OpenAppDialog dialog;

    ComposeOptionThreeListener(ComposeMessageActivity activity, OpenAppDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        MiliaoStatistic.recordStatistic(this.activity.appContext,
                this.activity.chatType == 8 ? 2072 : 2047);
        this.activity.recordGif();
    }
}
