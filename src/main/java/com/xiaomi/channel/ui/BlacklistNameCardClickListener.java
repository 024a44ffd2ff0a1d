/*
 * Each listener is built for one row from the adapter and that row's BuddyEntry. A click opens
 * NameCardActivity from the adapter's activity for that entry's account, after the statistic is
 * recorded.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * Opens the name card of the tapped avatar's buddy and records statistic event 1071.
 */
class BlacklistNameCardClickListener implements View.OnClickListener {
    /**
     * Both references are final and set once, so a listener always opens the same buddy. A row
     * that is reused for another buddy needs a new listener.
     */
    final BlacklistAdapter adapter;
    final BuddyEntry entry;

    BlacklistNameCardClickListener(BlacklistAdapter adapter,
            BuddyEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity,
                NameCardActivity.class);
        // The card is keyed by accountId, not by the display name.
        intent.putExtra("account", entry.accountId);
        MiliaoStatistic.recordEvent(adapter.activity, 1071);
        adapter.activity.startActivity(intent);
    }

}
