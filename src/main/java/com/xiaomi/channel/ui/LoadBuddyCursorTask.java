/*
 * Builds and queries a fresh BuddyListCursor off the UI thread with the activity's section types.
 * On the UI thread it then swaps the new cursor into the activity, refreshes the adapter and empty
 * view, and puts the group count into the search hint.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel_mface.R;

public class LoadBuddyCursorTask extends AsyncTask<Void,Void,BuddyListCursor> {
	
	final GroupListActivity activity;
	
	LoadBuddyCursorTask(GroupListActivity ctx) { this.activity = ctx; }
	
	@Override
	protected BuddyListCursor doInBackground(Void... params) {
        // requery runs here, in the background, so the UI thread only receives an already-filled
        // cursor.
        BuddyListCursor resultCursor = new BuddyListCursor(activity);
        resultCursor.setSectionTypes(activity.mSectionTypes);
        resultCursor.requery();
        return resultCursor;
    }

	@Override
    protected void onPostExecute(BuddyListCursor result) {
        super.onPostExecute(result);
        // The old cursor is closed before it is replaced, so each load leaves just one open cursor
        // on the activity.
        if(activity.mCursor != null) {
        	activity.mCursor.close();
        }
        activity.mCursor = result;
        activity.mGroupAdapter.notifyDataSetChanged();
        activity.updateEmptyView();
    	activity.mSearchTextView.setHint(activity.getString(R.string.friend_list_group_count, activity.mCursor.getCount()));
    }

}
