/*
 * Reacts to any buddy cache change by posting a refresh job to the activity's UI thread, ignoring
 * which data type or IDs changed.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.caches.BuddyCache;

import java.util.HashSet;

class AddedMeDataChangeListener
  implements BuddyCache.BuddyDataChangeListener
{
  final AddedMeListActivity activity;
  
  AddedMeDataChangeListener(AddedMeListActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onBuddyDataChanged(int dataType, HashSet<String> changedIds)
  {
    this.activity.runOnUiThread(new RefreshRunnable(this));
  }
}
