/*
 * When the flag-4 checkbox is clicked, reads both checkboxes into one flags value, takes the first
 * external-id setting stored for the activity's snsType, and starts a SetFlagsTask whose outcome
 * goes to the activity's snsCallback.
 */
package com.xiaomi.channel.common.sns;

import android.view.View;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntry;

class BindClickListener implements View.OnClickListener {
	final SnsSettingsActivity activity;

	BindClickListener(SnsSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int flags = this.activity.collectFlags();
		String userId = XiaoMiJID.getInstance(this.activity).getUserId();
		BuddyEntry.ExternalIdSetting idSetting = this.activity.entryDetail.entry.getExternalIdSettings().get(this.activity.snsType).get(0);
		// Keeps the text before the first '@', e.g. "123@RE" gives "123", which is the account
		// part SnsBindTask stored.
		String contactValue = idSetting.contactValue.split("@")[0];

		new SetFlagsTask(SnsUtils.getInstance(), this.activity, userId, this.activity.snsType, contactValue, flags, this.activity.snsCallback).execute(new Void[0]);
	}
}
