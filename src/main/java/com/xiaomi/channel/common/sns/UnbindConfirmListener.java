/*
 * Once the user confirms, starts an UnbindTask for the current user and the activity's snsType;
 * the task reports through snsCallback, whose onUnbound closes the settings screen.
 */
package com.xiaomi.channel.common.sns;

import android.content.DialogInterface;

import com.xiaomi.channel.common.account.XiaoMiJID;

class UnbindConfirmListener implements DialogInterface.OnClickListener {
	final UnbindClickListener parent;

	UnbindConfirmListener(UnbindClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String userId = XiaoMiJID.getInstance(this.parent.activity).getUserId();
		new UnbindTask(SnsUtils.getInstance(), this.parent.activity, userId, this.parent.activity.snsType, this.parent.activity.snsCallback).execute(new Void[0]);
	}
}
