/*
 * Opens the lottery screen when clicked, after recording statistic 2330. If the item's installed
 * flag is set, the flag is cleared in memory and the "pref_lottery_new" preference is written as
 * true before the screen starts. Later clicks on the same item skip that write unless the flag is
 * set again.
 */
package com.xiaomi.channel.openApp;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.mili.LotteryActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class LotteryClickListener implements View.OnClickListener {
    final OpenAppItem item;
    final MiWorldOpenAppAdapter adapter;

    LotteryClickListener(MiWorldOpenAppAdapter adapter, OpenAppItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordAction(adapter.activity, 2330);
        Intent intent = new Intent(adapter.activity, LotteryActivity.class);
        if (item.installed) {
            item.installed = false;
            PreferenceUtils.putBoolean(adapter.activity, "pref_lottery_new", true);
        }
        adapter.activity.startActivity(intent);
    }
}
