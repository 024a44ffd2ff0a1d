/*
 * Add-friend task that reloads the owning name card once the request completes.
 */
package com.xiaomi.channel.common.namecard;

import android.content.Context;

import com.xiaomi.channel.common.network.friend.AddFriendTask;

class FriendRequestTask extends AddFriendTask {
    final FriendRequestClickListener listener;

    FriendRequestTask(FriendRequestClickListener clickListener, Context context, String friendId, String verifyMsg, String referer, int source) {
        super(context, friendId, verifyMsg, referer, source);
        listener = clickListener;
    }

    public void showResult(Integer result) {
        // Calling super.onPostExecute keeps the base result handling. Calling this class's own
        // onPostExecute would loop back into showResult.
        super.onPostExecute(result);
        listener.activity.refresh(true, true);
    }

    @Override
    public void onPostExecute(Integer result) {
        showResult(result);
    }
}
