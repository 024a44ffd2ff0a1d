/*
 * Reloads the activity's recommended users each time the recommendation source reports a change.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.recommend.RecommendListener;

class FindFriendRefreshListener implements RecommendListener {

    final FindFriendActivity activity;

    FindFriendRefreshListener(FindFriendActivity activity) {
        this.activity = activity;
    }

    public void onRecommendChanged()
    {
        activity.loadRecommendedUsers();
    }
}
