/*
 * Delete button handler for one subscription row that records a statistics action and starts an
 * unsubscribe task. The listener itself is handed to the task, which later reads its adapter and
 * position to drop the row.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class SubscriptionDeleteClickListener implements View.OnClickListener {
    final SubscriptionListAdapter adapter;
    final String account;
    final int position;

    SubscriptionDeleteClickListener(SubscriptionListAdapter adapter, String account, int position) {
        this.adapter = adapter;
        this.account = account;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        MiliaoStatistic.recordAction(adapter.activity, 2119);
        new SubscriptionDeleteTask(this, adapter.activity, account).execute();
    }
}
