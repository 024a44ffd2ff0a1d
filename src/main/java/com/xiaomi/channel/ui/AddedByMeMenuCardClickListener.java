/*
 * Click handler that opens the name card of one buddy shown in the added-by-me list, using the
 * activity of the adapter it was given.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * Same as AddedByMeCardClickListener but records statistic action 2111.
 */
class AddedByMeMenuCardClickListener implements View.OnClickListener {
  final AddedByMeListActivity.AddedByMeListAdapter adapter;
  
  final BuddyEntry entry;
  
  AddedByMeMenuCardClickListener(AddedByMeListActivity.AddedByMeListAdapter adapter, BuddyEntry entry) {
    this.adapter = adapter;
    this.entry = entry;
  }
  
  @Override
  public void onClick(View v) {
    // The action is recorded before the card opens, with the adapter's activity as the context.
    MiliaoStatistic.recordAction(this.adapter.activity, 2111);
    Intent intent = new Intent(this.adapter.activity, NameCardActivity.class);
    // The card is opened with the entry's accountId under the account extra.
    intent.putExtra("account", this.entry.accountId);
    this.adapter.activity.startActivity(intent);
  }
}
