/*
 * Click listener that opens NameCardActivity for one account fixed at construction, started from
 * the adapter's activity.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.namecard.NameCardActivity;

/**
 * Opens the name card for the account given at construction, a full Xiaomi JID.
 */
class SubscriptionNameCardClickListener implements View.OnClickListener {
    final SubscriptionListAdapter adapter;
    final String account;

    SubscriptionNameCardClickListener(SubscriptionListAdapter adapter, String account) {
        this.adapter = adapter;
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, NameCardActivity.class);
        // The account string is passed unchanged under "account", so it must already be in the
        // form NameCardActivity reads.
        intent.putExtra("account", account);
        adapter.activity.startActivity(intent);
    }
}
