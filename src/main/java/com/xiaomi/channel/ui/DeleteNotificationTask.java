/*
 * Marks one notification read on a worker thread and, if that works, also updates its stored
 * status to -1. Back on the UI thread the item's status is set and the adapter refreshed. The id
 * arrives as the first execute argument.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage;
import android.os.AsyncTask;


class DeleteNotificationTask extends AsyncTask<Long, Void, Boolean> {
    final NotificationCenterActivity.NotificationMessageItemData data;
    final NotificationCenterActivity activity;

    DeleteNotificationTask(NotificationCenterActivity activity, NotificationCenterActivity.NotificationMessageItemData data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    protected Boolean doInBackground(Long ... params) {
        // Only params[0] is read, so execute must be given at least one id.
        boolean markSuccess = NotificationCenterActivity.markMessageRead(params[0], activity);
        if (markSuccess) {
            WifiMessage.NotificationMessage.updateStatus(String.valueOf(params[0]), -1, activity);
        }

        return markSuccess;
    }

    @Override
    protected void onPostExecute(Boolean markSuccess) {
        // A failed mark leaves the item and the list display unchanged.
        if (markSuccess) {
            data.status = -1;  // 标记为已读
            this.activity.adapter.notifyDataSetChanged();
        }
    }
}
