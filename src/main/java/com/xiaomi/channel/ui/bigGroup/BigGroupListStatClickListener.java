/*
 * On click, records statistic event 1014 for the activity before calling handleActionClick, so the
 * event is logged ahead of the action.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class BigGroupListStatClickListener implements View.OnClickListener {
    final BigGroupListActivity activity;

    BigGroupListStatClickListener(BigGroupListActivity bigGroupListActivity) {
        this.activity = bigGroupListActivity;
    }

    public void onClick(View view) {
        MiliaoStatistic.recordEvent(this.activity, 1014);
        this.activity.handleActionClick();
    }
}
