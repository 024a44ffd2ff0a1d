/*
 * Shows a list dialog built from the activity's operationItems. The chosen index goes to
 * OptionsDialogClickListener, so the array order must match its cases 0, 1 and 2.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.view.View;

class ShowOptionsClickListener implements View.OnClickListener {
    final NotificationCenterActivity activity;

    ShowOptionsClickListener(NotificationCenterActivity notificationCenterActivity) {
        activity = notificationCenterActivity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity).setItems(activity.operationItems,
                        new OptionsDialogClickListener(this)).show();
    }
}
