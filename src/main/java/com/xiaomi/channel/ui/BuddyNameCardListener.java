/*
 * Click handler for one buddy row in the AddedMeListActivity adapter: it records statistic event
 * 2113, then opens NameCardActivity for that row's account. It uses the adapter's activity as the
 * context for both steps.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * Holds the entry it was built with, so each row's listener opens that row's buddy.
 */
class BuddyNameCardListener
    implements android.view.View.OnClickListener
{

    BuddyNameCardListener(AddedMeListActivity.AddedMeListAdapter adapter, BuddyEntry buddyEntry)
    {
        this.adapter = adapter;
        entry = buddyEntry;
    }

    @Override
    public void onClick(View v)
    {
        MiliaoStatistic.recordEvent(adapter.activity, 2113);
        Intent intent = new Intent(adapter.activity, NameCardActivity.class);
        intent.putExtra("account", entry.accountId);
        adapter.activity.startActivity(intent);
    }

    final BuddyEntry entry;
    final AddedMeListActivity.AddedMeListAdapter adapter;
}
