/*
 * Saves the picked entry of the activity's choiceValues under the new-notification preference key
 * and closes the dialog.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.common.utils.PreferenceUtils;

class NotificationChoiceListener implements DialogInterface.OnClickListener {
    final NotificationCenterActivity activity;

    NotificationChoiceListener(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog buttons report negative which values, so they are ignored here and the dialog
        // stays open; a list row index selects the matching choiceValues entry.
        if (which >= 0) {
            PreferenceUtils.putValue(activity, "pref_new_noti_msg_notification", activity.choiceValues[which]);
            dialog.dismiss();
        }
    }
}
