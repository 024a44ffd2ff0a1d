/*
 * Opens the background picker from the attachment dialog. It dismisses the dialog, logs statistic
 * 2043, and starts BackgroundSelectActivity for a result with request code 7, so the outcome
 * returns to the activity's onActivityResult under that code. The extras carry size type 2 and the
 * activity's backgroundPath.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.controls.BackgroundSelectActivity;
import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.util.MiliaoStatistic;

class BackgroundSelectClickListener implements View.OnClickListener {
    final ComposeMessageActivity activity;
    final OpenAppDialog dialog;

    BackgroundSelectClickListener(ComposeMessageActivity activity, OpenAppDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        MiliaoStatistic.recordStatistic(this.activity.appContext, 2043);
        Intent picIntent = new Intent(this.activity.getBaseContext(), BackgroundSelectActivity.class);
        picIntent.putExtra("extra_background_size_type", 2);
        picIntent.putExtra("extra_background_current_used_path", this.activity.backgroundPath);
        this.activity.startActivityForResult(picIntent, 7);
    }
}
