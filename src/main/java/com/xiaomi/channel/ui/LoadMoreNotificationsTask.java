/*
 * Fetches the next page of up to 20 notifications using the activity's pendingTime cursor. The
 * page is appended to the shared static list and the cursor is moved forward. The loading flag and
 * loading area frame the request, and hasMore records whether another page may follow.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

class LoadMoreNotificationsTask extends AsyncTask<Void, Void, ArrayList<NotificationCenterActivity.NotificationMessageItemData>> {
    final NotificationCenterActivity activity;

    LoadMoreNotificationsTask(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<NotificationCenterActivity.NotificationMessageItemData> doInBackground(Void ... params) {
        ArrayList<NotificationCenterActivity.NotificationMessageItemData> data = NotificationCenterActivity.fetchNotifications(
                    activity.pendingTime - 1, 20, activity, true, false);
        // A short page ends paging. Exactly 20 items keep hasMore true, while 19 items or a null
        // result set it false. This field is written from the worker thread.
        if (data == null || data.size() < 20) {
            activity.hasMore = false;
        } else {
            activity.hasMore = true;
        }

        return data;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        activity.loadingArea.setVisibility(View.VISIBLE);
        // The loading flag stays true until onPostExecute and the empty-content area is hidden
        // while the request runs.
        activity.loading = true;

        activity.noContentArea.setVisibility(View.GONE);
    }

    @Override
    protected void onPostExecute(ArrayList<NotificationCenterActivity.NotificationMessageItemData> result) {
        super.onPostExecute(result);

        activity.loading = false;
        // A null or empty result leaves the list and cursor unchanged. The loading area is hidden
        // in every case.
        if (result != null && !result.isEmpty()) {
            NotificationCenterActivity.notificationItems.addAll(result);
            // The cursor moves to the id of the last item, so the list must be ordered
            // newest first.
            activity.pendingTime = NotificationCenterActivity.notificationItems.get(NotificationCenterActivity.notificationItems.size() - 1).id;
            activity.adapter.notifyDataSetChanged();
        }

        activity.loadingArea.setVisibility(View.GONE);
    }

}
