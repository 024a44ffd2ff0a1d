/*
 * Click handler that records a statistics action, dismisses the dialog and opens RemindActivity
 * for the group.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.ui.RemindActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class RemindClickListener implements View.OnClickListener {
    RemindClickListener(final MucComposeMessageActivity activity, final OpenAppDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }

    final MucComposeMessageActivity activity;
    final OpenAppDialog dialog;

    @Override
    public void onClick(final View v) {
        // The action is recorded before the dialog is closed.
        MiliaoStatistic.recordAction(activity,
                2040);
        dialog.dismiss();
        final Intent intent = new Intent(activity,
                RemindActivity.class);
        // The recipient picker is turned off and the group account is passed as the target.
        intent.putExtra("is_show_recipient_activity", false);
        intent.putExtra("target_account_name",
                activity.groupBuddy.accountId);
        activity.startActivity(intent);
    }
}
