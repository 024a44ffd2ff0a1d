/*
 * Title bar button handler that records a statistics action and then opens the notification
 * center, using the title bar's own context for both the record and the Intent.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class NotificationCenterClickListener implements View.OnClickListener {
    final TitleBar titleBar;

    NotificationCenterClickListener(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        MiliaoStatistic.recordAction(titleBar.getContext(), 2148);
        titleBar.getContext().startActivity(
                new Intent(titleBar.getContext(), NotificationCenterActivity.class));
    }
}
