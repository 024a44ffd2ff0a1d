/*
 * Static entry points that start asynchronous friend removal, optionally after a confirmation
 * dialog.
 */
package com.xiaomi.channel.common.network.friend;

import android.app.Activity;
import android.app.AlertDialog;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.BuddyEntry;

public class FriendActions {

	/**
	 * 删除好友并提示, 异步进行删除
	 */
	public static void deleteFriend(final BuddyEntry buddy, final Activity act, boolean finishAll, boolean showDeleteConfirm) {
		String nickName = buddy.getDisplayName();
		// Without confirmation the toast-showing removal starts at once; with it, the same removal
		// runs only from the dialog's positive button, and cancel does nothing.
		if (!showDeleteConfirm) {
			deleteFriendNow(buddy.accountId, act, finishAll);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage(String.format(act.getString(ResourceIds.deleteFriendConfirm), nickName));
			builder.setPositiveButton(ResourceIds.ok, new ConfirmDeleteClickListener(buddy, act, finishAll));
			builder.setNegativeButton(ResourceIds.cancel, null);
			builder.show();
		}
	}

	public static void removeFriend(String xiaomiJid, Activity act) {
		// Uses the variant that finishes the activity on completion and shows no toast.
		new RemoveFriendTask(act, xiaomiJid).execute();
	}

	static void deleteFriendNow(String xiaomiJid, Activity act, boolean finish) {
		new RemoveFriendWithToastTask(act, xiaomiJid, finish).execute();
	}
}
