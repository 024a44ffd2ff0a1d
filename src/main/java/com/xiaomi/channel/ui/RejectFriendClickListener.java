/*
 * Handles a tap on a notification's decline button. With a reachable network it starts a
 * RejectFriendTask that reads this listener's adapter and item; otherwise it shows the
 * reconnection toast and changes nothing.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class RejectFriendClickListener implements View.OnClickListener {

    final NotificationListAdapter adapter;
    final NotificationCenterActivity.NotificationMessageItemData data;

    RejectFriendClickListener(NotificationListAdapter notificationListAdapter,
                    NotificationCenterActivity.NotificationMessageItemData messageItemData) {
        adapter = notificationListAdapter;
        data = messageItemData;
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isNetworkAvailable(adapter.context)) {
            // The task needs no input, so an empty Void array is passed through AsyncTaskUtils.
            AsyncTaskUtils.executeTask(new RejectFriendTask(this), new Void[0]);
        } else {
            Toast.makeText(adapter.context, R.string.reconnection_notification,
                            Toast.LENGTH_SHORT).show();
        }
    }
}
