/*
 * Click handler for a load-more control. It requests the next page with loadSubscriptions(false)
 * only while the activity's loaded flag is false. SubscriptionLoadTask keeps that flag true from
 * onPreExecute until its result or cancellation is handled.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener {
    final SubscriptionListActivity activity;

    LoadMoreClickListener(SubscriptionListActivity subscriptionListActivity) {
        this.activity = subscriptionListActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (!this.activity.loaded) {
            this.activity.loadSubscriptions(false);
        }
    }
}
