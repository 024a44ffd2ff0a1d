/*
 * Handles a tap on the profile-completion header of the conversation list. It records a statistic,
 * stores a done flag for the item now shown, and drops that item from the activity's pending list
 * before redrawing the header.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.MiliaoStatistic;

class CompleteInfoClickListener implements View.OnClickListener {

    final ConversationListActivity activity;

    CompleteInfoClickListener (ConversationListActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // 0: no avatar, 1: no school, 2: no company
        switch (activity.getRecommendType()) {
        case 0:
            MiliaoStatistic.recordStatistic(activity.mContext, 2092);
            MLPreferenceUtils.putInt2(activity.mContext, "pref_key_complete_info_avatar", 1);
            activity.mCompleteInfoItems.remove(Integer.valueOf(0));
            break;
        case 1:
            MiliaoStatistic.recordStatistic(activity.mContext, 2093);
            MLPreferenceUtils.putInt2(activity.mContext, "pref_key_complete_info_school", 1);
            activity.mCompleteInfoItems.remove(Integer.valueOf(1));
            break;
        case 2:
            MiliaoStatistic.recordStatistic(activity.mContext, 2095);
            MLPreferenceUtils.putInt2(activity.mContext, "pref_key_complete_info_company", 1);
            activity.mCompleteInfoItems.remove(Integer.valueOf(2));
            break;
        }
        // A type outside 0 to 2 changes nothing, and the header is only redrawn.
        activity.refreshHeaderView();
    }
}
