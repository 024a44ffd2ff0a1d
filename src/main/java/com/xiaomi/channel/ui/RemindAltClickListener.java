/*
 * Opens RemindActivity for the current buddy from the attachment dialog. It records statistic 2040
 * whatever the chat type, then dismisses the dialog. The extras set is_show_recipient_activity to
 * false and target_account_name to the buddy's account id.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.util.MiliaoStatistic;

class RemindAltClickListener implements View.OnClickListener {
    final ComposeMessageActivity activity;
    final OpenAppDialog dialog;

    RemindAltClickListener(ComposeMessageActivity activity, OpenAppDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        MiliaoStatistic.recordStatistic(this.activity, 2040);
        this.dialog.dismiss();
        Intent picIntent = new Intent(this.activity, RemindActivity.class);
        picIntent.putExtra("is_show_recipient_activity", false);
        picIntent.putExtra("target_account_name",
                this.activity.buddyEntry.accountId);
        this.activity.startActivity(picIntent);
    }
}
