/*
 * Asks the shared RecommendManager instance to refresh, then has the activity update its footer
 * and records a statistic action, in that order.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.recommend.RecommendManager;
import com.xiaomi.channel.util.MiliaoStatistic;

//刷新
class SyncClickListener implements View.OnClickListener {
    final FindFriendActivity activity;

    SyncClickListener(FindFriendActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        RecommendManager.getInstance(activity).refresh();
        activity.refreshFooter();
        MiliaoStatistic.recordAction(activity, 0x852);//刷新
    }
}
