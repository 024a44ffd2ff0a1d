/*
 * Handles a tap on a notification's accept button. With a reachable network it starts an
 * AcceptFriendTask that shares this listener's adapter and item; otherwise it shows a short
 * reconnection toast and leaves the item unchanged.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class AcceptFriendClickListener implements View.OnClickListener {

    final NotificationListAdapter adapter;
    final NotificationCenterActivity.NotificationMessageItemData data;

    AcceptFriendClickListener(NotificationListAdapter notificationListAdapter,
                    NotificationCenterActivity.NotificationMessageItemData messageItemData) {
        adapter = notificationListAdapter;
        data = messageItemData;
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isNetworkAvailable(adapter.context)) {
            // The task reads the adapter and item back through this listener, so both fields must
            // stay set. An empty Void array is passed because the task takes no input.
            AsyncTaskUtils.executeTask(new AcceptFriendTask(this), new Void[0]);
        } else {
            Toast.makeText(adapter.context, R.string.reconnection_notification,
                            Toast.LENGTH_SHORT).show();
        }
    }
}
