/*
 * Sends the group's open-state change with forceReload in the background, then updates the
 * activity's notify state.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.Context;

import com.xiaomi.channel.common.utils.UpdatingTask;

class UpdateGroupSettingTask extends UpdatingTask {
	final GroupSettingActivity activity;
	private final boolean forceReload;
	protected UpdateGroupSettingTask(GroupSettingActivity activity,Context context,boolean forceReload)
	{
		super(context);
		this.activity = activity;
		this.forceReload = forceReload;
	}

	@Override
	protected Boolean runInBackground(Void... params) {
		return activity.groupDataHelper.setGroupOpenState(activity.myJid, activity.groupId, forceReload);
	}
	@Override
	protected void onResultReceived(Boolean result)
	{
		// setNotifyState runs whatever the result is, before the base class handles it.
		activity.setNotifyState(activity,forceReload,true);
		super.onResultReceived(result);
	}
}
