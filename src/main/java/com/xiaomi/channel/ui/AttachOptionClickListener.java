/*
 * Handles a tap on an attachment-menu option by closing the dialog, then either opening group
 * management for chat type 8, or recording a statistic and, for chat types 1 and 6, starting
 * member invitation.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.util.MiliaoStatistic;

class AttachOptionClickListener implements View.OnClickListener {
    final ComposeMessageActivity activity;
    final OpenAppDialog dialog;

    AttachOptionClickListener(ComposeMessageActivity activity, OpenAppDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        if (activity.chatType == 8) {
            this.activity.openGroupManager();
        } else {
            MiliaoStatistic.recordStatistic(this.activity.appContext,
                    this.activity.chatType == 8 ? 2068 : 2042);
            // Other non-8 chat types record the statistic but invite nobody.
            if ((this.activity.chatType == 1) || (this.activity.chatType == 6))
                this.activity.inviteMembers();
        }
    }
}
