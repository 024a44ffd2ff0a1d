/*
 * Background task that reads the unread notification count and stores it as
 * NotificationCenterActivity's new-notification count. No result is produced.
 */
package com.xiaomi.channel.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.channel.ui.NotificationCenterActivity;

final class NotificationLoadTask extends AsyncTask<Void, Void, Integer> {
    final Context context;

    NotificationLoadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        NotificationCenterActivity.setNewNotificationCount(NotificationCenterActivity.fetchUnreadCount(context));
        return null;
    }
}
