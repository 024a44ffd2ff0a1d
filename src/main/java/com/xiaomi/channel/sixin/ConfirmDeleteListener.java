/*
 * Positive-button handler of the delete-friend dialog opened by DeleteChatClickListener. It
 * reaches the compose activity through that parent listener.
 */
package com.xiaomi.channel.sixin;

import android.content.DialogInterface;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.friend.FriendActions;
import com.xiaomi.channel.util.MiliaoStatistic;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	final DeleteChatClickListener parent;

	ConfirmDeleteListener(DeleteChatClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The friend removal is started first, then messages for the same targetId are reloaded
		// with true as the last argument, and the statistic is recorded last.
		FriendActions.removeFriend(this.parent.activity.targetId, this.parent.activity);
		SixinManager.getInstance().loadMessages(this.parent.activity.context, this.parent.activity.targetId, true);
		MiliaoStatistic.recordAction(AppGlobals.getApplication(), 2264);
	}
}
