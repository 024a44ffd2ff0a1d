/*
 * Loads the buddy list off the UI thread and swaps it into the activity. doInBackground builds and
 * queries a BuddyListCursor through loadBuddies, and onPostExecute passes it to showBuddies.
 * showBuddies replaces the activity's cursor, notifies the adapter, updates the search hint with
 * the count, and switches between the list and the empty view.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.view.View;

import com.xiaomi.channel_mface.R;

class AddedByMeLoadTask extends AsyncTask<Void, Void, BuddyListCursor> {
	final AddedByMeListActivity activity;
	
	AddedByMeLoadTask(AddedByMeListActivity $activity) {
		activity = $activity;
	}

	protected BuddyListCursor loadBuddies(Void... v) {
		BuddyListCursor cursor = new BuddyListCursor(activity);
		cursor.setViewTypes(activity.viewTypes);
		cursor.requery();
		// Requery and refresh both run here on the worker thread, so the UI thread receives a
		// cursor that is already filled.
		cursor.refresh();

		return cursor;
	}

	protected void showBuddies(BuddyListCursor cursor) {
		super.onPostExecute(cursor);

		// The previous cursor is closed before the field is overwritten, so it is not left open
		// once nothing refers to it.
		if (activity.buddyCursor != null) {
			activity.buddyCursor.close();
		}

		activity.buddyCursor = cursor;
		activity.adapter.notifyDataSetChanged();

		activity.searchText.setHint(activity.getString(
				R.string.added_by_me_contacts, activity.buddyCursor.getCount()));
		View buddyList = activity.findViewById(R.id.buddy_list);
		View zeroBuddy = activity.findViewById(R.id.zero_buddy_view);
		// A null cursor or a count of 0 shows the zero-buddy view, and any count above 0 shows the
		// list.
		if (cursor != null && cursor.getCount() > 0) {
			buddyList.setVisibility(View.VISIBLE);
			zeroBuddy.setVisibility(View.GONE);
		} else {
			buddyList.setVisibility(View.GONE);
			zeroBuddy.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected BuddyListCursor doInBackground(Void... v) {
		return loadBuddies(v);
	}

	@Override
	protected void onPostExecute(BuddyListCursor cursor) {
		showBuddies(cursor);
	}
}
