/*
 * On click, records statistic action 1016 and resets a set logged-off preference while logging it.
 * It then hides notification 100 and shows the logging-in state through the helper.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.MiliaoStatistic;

class LogOffClickListener implements View.OnClickListener {
    final NotificationBarHelper helper;

    LogOffClickListener(NotificationBarHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {

        MiliaoStatistic.recordAction(helper.activity, 1016);
        // The flag is only reset when it is already set, so the log line appears only for an
        // unexpected logged-off state before login resumes.
        if (MLPreferenceUtils.isLoggedOff(helper.activity)) {
            MyLog.log("!!! who logs off the client ?");
            MLPreferenceUtils.setLoggedOff(helper.activity, false);
        }

        helper.hideNotification(100);
        helper.showLoggingIn();
    }
}
