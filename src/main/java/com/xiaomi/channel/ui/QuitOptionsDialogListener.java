/*
 * Handles the confirm button of the quit dialog. It saves both checkbox choices as preferences,
 * records one statistics event for each box, and then quits the activity.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * Listener for quit options.
 */
class QuitOptionsDialogListener implements DialogInterface.OnClickListener {
    final XMTabActivity activity;
    final CheckBox logoffBox;
    final CheckBox confirmBox;


    QuitOptionsDialogListener(XMTabActivity activity, CheckBox logoffBox,
            CheckBox confirmBox) {
        this.activity = activity;
        this.logoffBox = logoffBox;
        this.confirmBox = confirmBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Checked means log off on quit; the value is stored as it is.
        MLPreferenceUtils.putBoolean(activity,
                "pref_quit_logoff",
                logoffBox.isChecked());
        // The stored value is the inverse of the box: a checked box saves false for
        // "pref_quit_confirm", and an unchecked box saves true.
        MLPreferenceUtils.putBoolean(activity,
                "pref_quit_confirm",
                !confirmBox.isChecked());
        // Each box records exactly one of its two events, so every quit logs two events.
        if (logoffBox.isChecked()) {
            MiliaoStatistic.recordEvent(activity,
                    2244);
        } else {
            MiliaoStatistic.recordEvent(activity,
                    2245);
        }

        if (confirmBox.isChecked()) {
            MiliaoStatistic.recordEvent(activity,
                    2246);
        } else {
            MiliaoStatistic.recordEvent(activity,
                    2247);
        }

        // Runs last, so both preferences are already written before the activity quits.
        activity.quit();
    }
}
