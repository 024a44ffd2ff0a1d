/*
 * Click handler that sends a friend request for the buddy shown on a name card. It records a
 * statistic and reduces the account id to its node part. It then starts a FriendRequestTask with
 * an empty verify message, the activity's referer and the buddy type as the source.
 */
package com.xiaomi.channel.common.namecard;

import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.StatisticUtils;

final class FriendRequestClickListener implements View.OnClickListener {
    final NameCardActivity activity;
    final BuddyEntryDetail detail;

    FriendRequestClickListener(NameCardActivity namecardActivity, BuddyEntryDetail buddyentrydetail) {
        activity = namecardActivity;
        detail = buddyentrydetail;
    }

    @Override
    public void onClick(View view) {
        StatisticUtils.recordStatistic(activity, 2241);
        String s = JIDUtils.getNode(detail.entry.accountId);
        AsyncTaskUtils.executeTask(new FriendRequestTask(this, activity, s, "", activity.refer, detail.entry.buddyType), new String[0]);
    }
}
