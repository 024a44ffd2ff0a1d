/*
 * Receives a group operation's result. A nonzero value is a string resource shown as an error;
 * zero opens the chat for the returned id.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.sync.ResultCallback;

public class GroupListCallback implements ResultCallback {
	
	final GroupListActivity activity;
	
	GroupListCallback(GroupListActivity ctx) { this.activity = ctx; }

	@Override
	public void onComplete(int errStringId, long id) {
		if (errStringId != 0) { // some exception shows up
			CommonUtils.showMessage(activity.getString(errStringId),activity);
		} else {
			activity.openChat(id);
		}
	}

	@Override
	public void onCancel() {}
	
}
