/*
 * Loads the friend cursor off the UI thread and installs it on the friend screen. The background
 * step builds and requeries a new FriendListCursor. The post step runs on the UI thread: it closes
 * the old cursor, swaps in the new one, refreshes the adapter and the search hint, and writes
 * counts into the five system rows above the list.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.view.View;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

class LoadFriendsTask extends AsyncTask<Void, Integer, FriendListCursor> {
	final FriendActivity activity;

	LoadFriendsTask(FriendActivity activity) {
		this.activity = activity;
	}

	@Override
	protected FriendListCursor doInBackground(Void... params) {
		FriendListCursor cursor = new FriendListCursor(activity, activity);
		cursor.requery();
		return cursor;
	}

	@Override
	protected void onPostExecute(FriendListCursor result) {
		super.onPostExecute(result);

		// The old cursor is closed before its reference is replaced, and the adapter is notified
		// only after the swap so it reads the new data.
		if (activity.cursor != null) {
			activity.cursor.close();
		}
		activity.cursor = result;
		activity.friendListAdapter.notifyDataSetChanged();

		activity.searchText.setHint(activity.getString(R.string.my_friends,
				activity.cursor.getCount()));

		FriendListSystemItemView addedByMe = (FriendListSystemItemView) activity
				.findViewById(R.id.friend_list_added_by_me);
		FriendListSystemItemView addedMe = (FriendListSystemItemView) activity
				.findViewById(R.id.friend_list_added_me);
		FriendListSystemItemView group = (FriendListSystemItemView) activity
				.findViewById(R.id.friend_list_group);
		FriendListSystemItemView robot = (FriendListSystemItemView) activity
				.findViewById(R.id.friend_list_robot);
		FriendListSystemItemView blacklist = (FriendListSystemItemView) activity
				.findViewById(R.id.friend_list_blocked);
		// Each system row's count sums the cursor's entries of one or two type codes.
		int addedByMeCount = activity.cursor.countByType(6)
				+ activity.cursor.countByType(17);
		int addedMeCount = activity.cursor.countByType(7)
				+ activity.cursor.countByType(16);
		int groupCount = activity.cursor.countByType(8);
		int blacklistCount = activity.cursor.countByType(14);

		addedByMe.setCount(String.valueOf(addedByMeCount));
		addedByMe.setCountVisibility(View.VISIBLE);
		addedMe.setCount(String.valueOf(addedMeCount));
		addedMe.setCountVisibility(View.VISIBLE);
		group.setCount(String.valueOf(groupCount));
		group.setCountVisibility(View.VISIBLE);

		// The robot count starts at 3 on large screens and 1 otherwise, and it adds the type-12
		// entries only when robots are enabled, so a large screen with 2 such entries gives 5.
		int robotCount = CommonUtils.isLargeScreen() ? 3 : 1;
		robotCount = CommonUtils.isRobotEnabled(activity) ? robotCount
				+ activity.cursor.countByType(12)
				: robotCount;
		robot.setCount(String.valueOf(robotCount));
		robot.setCountVisibility(View.VISIBLE);
		blacklist.setCount(String.valueOf(blacklistCount));
		blacklist.setCountVisibility(View.VISIBLE);

		// The filter is applied again after the swap, so an active search keeps its text over the
		// new data; out of a search the footer's zero-friends tip follows the new count.
		if (activity.searching) {
			String filter = activity.searchEdit.getText().toString();
			activity.buddyAdapter.applyFilter(filter);
		} else {
			activity.buddyAdapter.applyFilter("");
			activity.updateSearchFooter("");
		}
	}
}
