/*
 * Drives the pull-down refresh of the notification center. shouldRequest scrolls to the top and
 * hides the new-items tip. doRequest fetches the first page of 20 and records the update time.
 * onRefreshDone then installs that page as the shared list and resets the paging cursor. The data
 * field carries the fetched page from doRequest to onRefreshDone.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;

class PullRefreshListener implements PullDownRefreshListView.OnRefreshListener {
    final NotificationCenterActivity activity;
    /**
     * Holds the page from the latest doRequest; null after a failed fetch.
     */
    ArrayList<NotificationCenterActivity.NotificationMessageItemData> data;

    PullRefreshListener(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullStart() {

    }

    @Override
    public void onRefreshDone(boolean refreshSuccess) {
        // A successful refresh restarts paging: hasMore is set true again, and pendingTime becomes
        // the last item's id, or 0 for an empty page.
        if (refreshSuccess) {
            activity.hasMore = true;
            // The new page replaces the static list object instead of being added to it, so older
            // pages loaded earlier are dropped.
            NotificationCenterActivity.notificationItems = data;
            if (NotificationCenterActivity.notificationItems.isEmpty()) {
                activity.pendingTime = 0;
            } else {
                activity.pendingTime = NotificationCenterActivity.notificationItems.get(NotificationCenterActivity.notificationItems.size() - 1).id;
            }

            activity.adapter.notifyDataSetChanged();
            Toast.makeText(activity, R.string.wall_refresh_succeeded, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.wall_refresh_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean shouldRequest() {
        activity.setSelection(0);
        activity.newNotificationsTip.setVisibility(View.GONE);

        // Always returns true, so every pull starts a request.
        return true;
    }

    @Override
    public boolean doRequest() {
        // The new-notification count is reset before fetching, even if the fetch then fails.
        NotificationCenterActivity.resetNewNotificationCount();

        // The page starts from 0 instead of the activity's cursor, unlike
        // LoadMoreNotificationsTask.
        data = NotificationCenterActivity.fetchNotifications(0, 20, activity, true, true);
        if (data == null) {  // 拉取失败
            return false;
        } else {  // 拉取成功
            activity.lastUpdateTime = System.currentTimeMillis();
            // The time is written to preferences as well as the field, so it persists beyond this
            // activity instance.
            MLPreferenceUtils.putLong2(activity, "last_notification_center_update_time", activity.lastUpdateTime);
        }

        return true;
    }
}
