/*
 * Unfolds the folded recommendation header of the conversation list once a pull-down goes far
 * enough.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.controls.advancedlistviews.BouncingListView.PullDownListener;
import com.xiaomi.channel_mface.R;

class PullDownRecommendListener implements PullDownListener {

    final ConversationListActivity activity;

    PullDownRecommendListener(ConversationListActivity a) {
        activity = a;
    }

    @Override
    public void onPullDistanceChanged(int offset) {
        if (activity.mHeaderFolded) {
            int headerForldedHeight = activity.getResources().getDimensionPixelSize(
                    R.dimen.conv_fri_recom_height);
            // The threshold is half the header height when there are at most 3 recent buddies, and
            // the full height otherwise. With a 200px height, that is 100px for 3 buddies and
            // 200px for 4.
            int refreshHeight = ConversationTitleBar.recentBuddies.size() <= 3 ? (headerForldedHeight / 2)
                    : headerForldedHeight;
            if (offset > refreshHeight) {
                // Clearing the flag first makes later pull events skip this check until the header
                // is folded again.
                activity.mHeaderFolded = false;
                activity.refreshHeaderView();
            }
        }
    }
}
