/*
 * Blocks the card's buddy in the background through FriendBlocker, using the card's uuid and the
 * user's own account. On success it shows a toast and closes the card; on failure it falls back to
 * RefreshNameCardTask, which reloads the card.
 */
package com.xiaomi.channel.common.namecard;

import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.network.friend.FriendBlocker;

public class UpdateRemarkTask extends RefreshNameCardTask {
    public UpdateRemarkTask(NameCardActivity activity) {
        super(activity);
    }

    @Override
    protected Boolean runInBackground(Void... unused) {
        return FriendBlocker.blockFriend(context, activity.uuid, activity.selfAccount);
    }

    @Override
    protected void onResultReceived(Boolean succ) {
        // Unboxing will throw if runInBackground returns null.
        if (succ) {
            Toast.makeText(
                    activity.getBaseContext(),
                    activity.getBaseContext().getString(ResourceIds.action_succeeded),
                    Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            super.onResultReceived(succ);
        }
    }
}
