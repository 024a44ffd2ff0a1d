package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.os.AsyncTask;
import android.util.Pair;

import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.BuddyDetailFetcher;
import com.xiaomi.channel.providers.WifiMessage;

/**
 * Fetches the owner's latest details in the background, then refreshes the bound-state display.
 */
class InviteFriendTask
  extends AsyncTask<Void, Void, Pair<BuddyEntryDetail, Integer>>
{
  final InviteFriendActivity activity;
  
  InviteFriendTask(InviteFriendActivity paramInviteFriendActivity)
  {
    this.activity = paramInviteFriendActivity;
  }
  
  protected Pair<BuddyEntryDetail, Integer> doInBackground(Void... paramVarArgs)
  {
    BuddyEntryDetail localBuddyEntryDetail = WifiMessage$Buddy.getOwnerDetail();
    // Passes the cached timestamp along with the entry.
    return BuddyDetailFetcher.fetchBuddyDetail(localBuddyEntryDetail.entry, localBuddyEntryDetail.timestamp, true);
  }
  
  protected void onPostExecute(Pair<BuddyEntryDetail, Integer> paramPair)
  {
    super.onPostExecute(paramPair);
    // The fetched result is not used; only the refresh call follows.
    this.activity.updateBindedVisibility();
  }
}
