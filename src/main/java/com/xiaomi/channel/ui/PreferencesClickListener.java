/*
 * Opens PreferencesActivity with PreferencesActivity.extSubScrDefault passed as the "ext_sub_scr"
 * extra, then records a statistic action for the tap.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

//设置
class PreferencesClickListener implements View.OnClickListener {
    final FindFriendActivity activity;

    PreferencesClickListener(FindFriendActivity findfriendactivity) {
        activity = findfriendactivity;
    }

    public void onClick(View view)
    {
        Intent intent = new Intent(activity, PreferencesActivity.class);
        intent.putExtra("ext_sub_scr", PreferencesActivity.extSubScrDefault);
        activity.startActivity(intent);
        MiliaoStatistic.recordAction(activity, 0x84f);  // 设置室
    }
}
