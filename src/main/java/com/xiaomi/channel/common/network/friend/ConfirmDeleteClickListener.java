/*
 * Positive-button handler of the delete confirmation dialog built by FriendActions.deleteFriend.
 * Pressing it starts the toast-showing removal of the entry's account id, and finishes the
 * activity afterwards when finishAfter is true.
 */
package com.xiaomi.channel.common.network.friend;

import android.app.Activity;
import android.content.DialogInterface;

import com.xiaomi.channel.common.data.BuddyEntry;

final class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {
	final BuddyEntry entry;
	final Activity activity;
	final boolean finishAfter;

	ConfirmDeleteClickListener(BuddyEntry entry, Activity act, boolean finish) {
		this.entry = entry;
		this.activity = act;
		this.finishAfter = finish;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FriendActions.deleteFriendNow(entry.accountId, activity, finishAfter);
	}
}
