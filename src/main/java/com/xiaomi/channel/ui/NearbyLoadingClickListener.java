/*
 * Starts the nearby-people loading screen, then stores false under the "pref_new_lbs" preference
 * and records a statistic action, in that order.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.lbs.NearbyLoadingActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class NearbyLoadingClickListener implements View.OnClickListener {
    final FindFriendActivity activity;

    NearbyLoadingClickListener(FindFriendActivity findfriendactivity) {
        activity = findfriendactivity;
    }

    public void onClick(View view)
    {
        NearbyLoadingActivity.start(activity);
        PreferenceUtils.putBoolean2(activity, "pref_new_lbs", false);
        MiliaoStatistic.recordAction(activity, 0x84a);
    }
}
