/*
 * Runs on the UI thread after a buddy-data change. It reloads the group's buddy detail, stores it
 * as the activity's group buddy, parses its external ids into bigGroupInfo and refreshes the group
 * info views.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.providers.WifiMessage$Buddy;

class BuddyInfoRefreshRunnable implements Runnable {
    final MucBuddyChangeListener listener;

    BuddyInfoRefreshRunnable(MucBuddyChangeListener mucBuddyChangeListener) {
        this.listener = mucBuddyChangeListener;
    }

    @Override
    public void run() {
        BuddyEntryDetail byAccount = WifiMessage$Buddy.getDetailByAccount(this.listener.activity.groupId, this.listener.activity.context);
        // If the group has no stored detail, the activity is left unchanged and no refresh
        // happens.
        if (byAccount != null) {
            this.listener.activity.groupBuddy = byAccount.entry;
            // The first refresh creates bigGroupInfo. Later refreshes re-parse into the same
            // instance instead of replacing it.
            if (this.listener.activity.bigGroupInfo == null) {
                this.listener.activity.bigGroupInfo = new BigGroupInfo(this.listener.activity.groupBuddy.getExternalIds());
            } else {
                this.listener.activity.bigGroupInfo.parseJson(this.listener.activity.groupBuddy.getExternalIds());
            }
            this.listener.activity.refreshGroupInfo();
        }
    }
}
