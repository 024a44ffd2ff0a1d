/*
 * Opens the name card screen for one buddy when its card is clicked, recording a statistic action
 * first; the adapter's activity serves both as the intent context and as the launcher.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class AddedByMeCardClickListener implements View.OnClickListener {
  final AddedByMeListActivity.AddedByMeListAdapter adapter;
  
  final BuddyEntry entry;
  
  AddedByMeCardClickListener(AddedByMeListActivity.AddedByMeListAdapter adapter, BuddyEntry entry) {
    this.adapter = adapter;
    this.entry = entry;
  }
  
  @Override
  public void onClick(View v) {
    MiliaoStatistic.recordAction(this.adapter.activity, 2109);
    Intent intent = new Intent(this.adapter.activity, NameCardActivity.class);
    // The buddy's accountId travels under the "account" extra, which is the only data the name
    // card screen gets from this click.
    intent.putExtra("account", this.entry.accountId);
    this.adapter.activity.startActivity(intent);
  }
}
