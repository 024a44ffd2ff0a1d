/*
 * Builds the buddy list for AddedMeListActivity off the main thread, then swaps it in on the main
 * thread. The background step sets the activity's section indexes on a new BuddyListCursor,
 * requeries it and loads its sections. The result step refreshes the adapter, shows the row count
 * in the search hint, and toggles between the list and the empty view.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.view.View;

import com.xiaomi.channel_mface.R;

class AddedMeListLoadTask extends AsyncTask<Void, Void, BuddyListCursor> {
  final AddedMeListActivity activity;

  AddedMeListLoadTask(AddedMeListActivity activity) {
    this.activity = activity;
  }

  @Override
  protected BuddyListCursor doInBackground(Void... params) {
    BuddyListCursor result = new BuddyListCursor(activity);
    result.setSectionIndexes(activity.sectionIndexes);
    result.requery();
    result.loadSections();
    return result;
  }
  
  @Override
  protected void onPostExecute(BuddyListCursor result) {
    super.onPostExecute(result);
    // The previous cursor is closed before the field is replaced; otherwise its resources stay
    // open after the swap.
    if (activity.buddyCursor != null) {
      activity.buddyCursor.close();
    }
    activity.buddyCursor = result;
    activity.adapter.notifyDataSetChanged();
    activity.searchText.setHint(activity.getString(R.string.added_me_contacts, activity.buddyCursor.getCount()));
    
    View buddyListView = activity.findViewById(R.id.buddy_list);
    View zeroBuddyView = activity.findViewById(R.id.zero_buddy_view);
    if (result != null && result.getCount() > 0) {
      buddyListView.setVisibility(View.VISIBLE);
      zeroBuddyView.setVisibility(View.GONE);
    } else {
      buddyListView.setVisibility(View.GONE);
      zeroBuddyView.setVisibility(View.VISIBLE);
    }
  }
}
