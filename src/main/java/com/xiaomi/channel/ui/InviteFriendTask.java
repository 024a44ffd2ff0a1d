/*
 * Fetches the owner's buddy details in the background, then has the invite screen refresh which
 * bound accounts it shows.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.os.AsyncTask;
import android.util.Pair;

import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.BuddyDetailFetcher;
import com.xiaomi.channel.providers.WifiMessage;

class InviteFriendTask
  extends AsyncTask<Void, Void, Pair<BuddyEntryDetail, Integer>>
{
  final InviteFriendActivity activity;
  
  InviteFriendTask(InviteFriendActivity activity)
  {
    this.activity = activity;
  }
  
  protected Pair<BuddyEntryDetail, Integer> doInBackground(Void... params)
  {
    BuddyEntryDetail ownerDetail = WifiMessage$Buddy.getOwnerDetail();
    return BuddyDetailFetcher.fetchBuddyDetail(ownerDetail.entry, ownerDetail.timestamp, true);
  }
  
  protected void onPostExecute(Pair<BuddyEntryDetail, Integer> result)
  {
    super.onPostExecute(result);
    // Runs on the UI thread only after the background fetch has returned.
    this.activity.updateBindedVisibility();
  }
}
