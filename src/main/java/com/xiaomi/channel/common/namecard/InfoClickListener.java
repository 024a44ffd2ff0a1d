/*
 * Click handler for the add-item row: it records statistic event 2236 against the adapter's
 * activity, then opens that activity's personal wall.
 */
package com.xiaomi.channel.common.namecard;

import android.view.View;

import com.xiaomi.channel.common.utils.StatisticUtils;

class InfoClickListener implements View.OnClickListener {
    final NameCardAdapter adapter;

    InfoClickListener(NameCardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        StatisticUtils.recordStatistic(this.adapter.activity, 2236);
        this.adapter.activity.openPersonalWall();
    }
}
