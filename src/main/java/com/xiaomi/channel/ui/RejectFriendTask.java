/*
 * Declines a friend request for one notification item in the background. onPreExecute saves the
 * status and sets it to -3 so the row shows its handling state. The background step sends the
 * rejection and, on success, deletes the stored notification. onPostExecute then either removes
 * the item from the shared list with a success toast or restores the saved status with a failure
 * toast, and in both cases refreshes the list.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel_mface.R;

class RejectFriendTask extends AsyncTask<Void, Void, Boolean> {

    final RejectFriendClickListener outer;
    /**
     * Status captured before onPreExecute overwrites it; it is restored only when the rejection
     * fails.
     */
    int previousStatus;

    RejectFriendTask(RejectFriendClickListener adapterClickWrapper) {
        outer = adapterClickWrapper;
    }

    protected Boolean rejectFriend(Void... params) {
        // The request uses the uuid of the first user, so users must not be empty.
        boolean result = NotificationCenterActivity.rejectFriendRequest(outer.adapter.context, outer.data.users.get(0).uuid);
        if (result) {
            WifiMessage.NotificationMessage.deleteNotification(String.valueOf(outer.data.id), outer.adapter.context);
        }
        return result;
    }

    protected void onFriendRejected(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            // Removal is by object from the static list, so the row disappears without a reload;
            // the stored row was already deleted in the background step.
            NotificationCenterActivity.notificationItems.remove(outer.data);
            Toast.makeText(outer.adapter.context,
                            R.string.notification_center_reject_friend_tips_success,
                            Toast.LENGTH_SHORT).show();
        } else {
            outer.data.status = previousStatus;
            Toast.makeText(outer.adapter.context,
                            R.string.notification_center_reject_friend_tips_failure,
                            Toast.LENGTH_SHORT).show();
        }
        outer.adapter.activity.adapter.notifyDataSetChanged();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return rejectFriend(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onFriendRejected(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        previousStatus = outer.data.status;
        // mark as being handled while the request runs
        outer.data.status = -3;
        outer.adapter.activity.adapter.notifyDataSetChanged();
    }
}
