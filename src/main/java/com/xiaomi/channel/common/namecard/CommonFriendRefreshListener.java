/*
 * Drives pull-to-refresh of the common friends list. shouldRequest records whether a load is
 * running and resets the page. doRequest marks loading and fetches a page into response.
 * onRefreshDone parses that response, clears loading and replaces the shown friends. The skipped
 * and response fields carry state across these three calls.
 */
package com.xiaomi.channel.common.namecard;

import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;
import com.xiaomi.channel.common.utils.CommonUtils;

import org.json.JSONObject;

class CommonFriendRefreshListener
  implements PullDownRefreshListView.OnRefreshListener
{
  final CommonFriendActivity activity;
  private JSONObject response;
  private boolean skipped;
  
  CommonFriendRefreshListener(CommonFriendActivity paramCommonFriendActivity)
  {
    this.activity = paramCommonFriendActivity;
  }
  
  public void onPullStart()
  {
  }
  
  public void onRefreshDone(boolean paramBoolean)
  {
    // A skipped refresh leaves the list, the page and the loading flag to the load that runs.
    if (this.skipped)
      return;
    this.activity.loading = false;
    // The page is parsed before the network check, so it is built even when only the network toast
    // will be shown.
    FriendListPage localFriendListPage = new FriendListPage(this.response);
    if (!CommonUtils.isNetworkAvailable(this.activity.getApplicationContext()))
    {
      Toast.makeText(this.activity, ResourceIds.networkUnavailable, Toast.LENGTH_SHORT).show();
    }
    else if (localFriendListPage.friends.size() == 0)
    {
      // When the page has no friends, its cursor text is what the toast shows.
      Toast.makeText(this.activity, localFriendListPage.cursor, Toast.LENGTH_SHORT).show();
    }
    else
    {
      this.activity.titleBar.setTitleText(this.activity.getString(ResourceIds.commonFriendCount, new Object[] { Integer.valueOf(localFriendListPage.total) }));
      // shouldRequest reset page to 0, so a successful refresh leaves it at 1.
      this.activity.page++;
      this.activity.state.friends.clear();
      this.activity.state.friends.addAll(localFriendListPage.friends);
      this.activity.adapter.notifyDataSetChanged();
    }
  }
  
  public boolean shouldRequest()
  {
    // Returning false while loading skips a second concurrent refresh and leaves page as it is.
    this.skipped = this.activity.loading;
    if (this.skipped)
      return false;
    this.activity.page = 0;
    return true;
  }
  
  public boolean doRequest()
  {
    // Set before the fetch so that a shouldRequest arriving meanwhile sees loading and skips.
    this.activity.loading = true;
    this.response = this.activity.fetchFriendPage();
    return true;
  }
}
