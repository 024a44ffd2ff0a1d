package com.xiaomi.channel.common.namecard;

import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.network.friend.FriendBlocker;

/**
 * On success a toast is shown and the card closes; on failure only the parent refresh runs.
 */
public class UpdateRemarkTask extends RefreshNameCardTask {
    final NameCardActivity activity2;
    public UpdateRemarkTask(NameCardActivity activity) {
        super(activity);
        this.activity2 = activity;
    }

    @Override
    protected Boolean runInBackground(Void... unused) {
        return FriendBlocker.blockFriend(context, activity2.uuid, activity2.selfAccount);
    }

    @Override
    protected void onResultReceived(Boolean succ) {
        // Unboxing will throw if runInBackground returns null.
        if (succ) {
            Toast.makeText(
                    activity2.getBaseContext(),
                    activity2.getBaseContext().getString(ResourceIds.action_succeeded),
                    Toast.LENGTH_SHORT).show();
            activity2.finish();
        } else {
            super.onResultReceived(succ);
        }
    }
}
