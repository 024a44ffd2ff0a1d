/*
 * Click listener that installs the downloaded upgrade package through the checker's static
 * installApk and then dismisses the dialog it belongs to.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

final class InstallClickListener implements View.OnClickListener {
    final Activity activity;
    final Dialog dialog;

    InstallClickListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        XMChannelVersionChecker.installApk(activity);
        dialog.dismiss();
    }
}
