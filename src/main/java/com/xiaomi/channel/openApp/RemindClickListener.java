/*
 * Opens the reminder screen from the adapter's activity on click, with no extras. Statistic 2142
 * is recorded before the activity starts.
 */
package com.xiaomi.channel.openApp;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.ui.RemindActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class RemindClickListener implements View.OnClickListener {
    final MiWorldOpenAppAdapter adapter;

    RemindClickListener(MiWorldOpenAppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        MiliaoStatistic.recordAction(adapter.activity, 2142);
        Intent intent = new Intent(adapter.activity, RemindActivity.class);
        adapter.activity.startActivity(intent);
    }
}
