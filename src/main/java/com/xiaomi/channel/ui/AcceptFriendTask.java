/*
 * Runs a friend accept or request in the background for one notification item, then updates the
 * item's status and refreshes the list. onPreExecute saves the current status and sets it to -3 so
 * the row shows its handling state. The background step calls one of two
 * NotificationCenterActivity actions and, on result 1, stores status 3 in the provider.
 * onPostExecute then either keeps 3 in memory or restores the saved status and shows a failure
 * toast.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel_mface.R;

class AcceptFriendTask extends AsyncTask<Void, Void, Integer> {

    final AcceptFriendClickListener outer;
    /**
     * Status the item had before onPreExecute; it is restored when the request does not return 1.
     */
    int previousStatus;

    AcceptFriendTask(AcceptFriendClickListener acceptFriendClickListener) {
        outer = acceptFriendClickListener;
    }

    protected Integer acceptFriend(Void... params) {
        int result;
        // A subType of 8 takes addFriendAction and any other value sends a friend request. Both
        // use the uuid of the first entry in users, so users must be non-empty.
        if (8 == Integer.parseInt(outer.data.subType)) {
            result = NotificationCenterActivity.addFriendAction(outer.adapter.context, outer.data.users.get(0).uuid);
        } else {
            result = NotificationCenterActivity.sendFriendRequest(outer.adapter.context, outer.data.users.get(0).uuid);
        }
        // Only a result of 1 is persisted, and the provider row is addressed by the item id as a
        // string.
        if (result == 1) {
            WifiMessage.NotificationMessage
                            .updateStatus(String.valueOf(outer.data.id),
                                            3,
                                            outer.adapter.context);
        }
        return result;
    }

    protected void onFriendAccepted(Integer result) {
        super.onPostExecute(result);
        if (result == 1) {
            outer.data.status = 3;
        } else {
            outer.data.status = previousStatus;
            Toast.makeText(outer.adapter.context, R.string.notification_center_add_friend_tips_failure,
                            Toast.LENGTH_SHORT).show();
        }
        outer.adapter.activity.adapter.notifyDataSetChanged();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return acceptFriend(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onFriendAccepted(result);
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
