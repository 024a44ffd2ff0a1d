/*
 * Starts a pull-down refresh from code when its view is clicked. The activity's list view must be
 * a PullDownRefreshListView, or the cast fails.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;

class RefreshListClickListener implements View.OnClickListener {
    final NotificationCenterActivity activity;

    RefreshListClickListener(NotificationCenterActivity notificationCenterActivity) {
        activity = notificationCenterActivity;
    }

    @Override
    public void onClick(View v) {
        PullDownRefreshListView listView = (PullDownRefreshListView) activity.getListView();
        listView.startRefresh();
    }
}
