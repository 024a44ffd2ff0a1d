/*
 * Closes the owning SubscriptionListActivity by calling finish when the view it is attached to is
 * clicked.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final SubscriptionListActivity activity;

    FinishClickListener(SubscriptionListActivity subscriptionListActivity) {
        this.activity = subscriptionListActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.finish();
    }
}
