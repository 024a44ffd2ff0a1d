/*
 * Pull-to-refresh handler for the message list. Each pull loads older messages and blocks until
 * the group's cache status stops reporting a pull of old messages.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;
import com.xiaomi.channel.common.utils.MyLog;

class PullRefreshCallback implements PullDownRefreshListView.OnRefreshListener {
    PullRefreshCallback(final MucComposeMessageActivity activity){
        this.activity = activity;
    }

    final MucComposeMessageActivity activity;

    @Override
    public void onPullStart() {
    }

    @Override
    public void onRefreshDone(final boolean show) {
    }

    @Override
    public boolean shouldRequest() {
        // Every pull is allowed to request.
        return true;
    }

    @Override
    public boolean doRequest() {
        activity.loadOlderMessages();
        final MucMessageCache.GroupStatus groupStatus = MucMessageCache.getInstance().getGroupStatus(activity.groupId);
        // Wait until the older messages have been pulled
        while (groupStatus.isPullingOld()) {
            try {
                Thread.sleep(100);
            } catch (final InterruptedException e) {
                MyLog.logException(e);
            }
        }
        // True is returned whatever the load produced.
        return true;
    }
}
