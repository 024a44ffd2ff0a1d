/*
 * Handles a registration-success dialog button. It sends the registration SMS for the registered
 * account's uuid when the activity's sendSms is set, then finishes the screen and records
 * statistic task 9013.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.tongUi.service.PhoneRegisterHelper;
import com.xiaomi.channel.util.MiliaoStatistic;

class RegisterSucceedDialogListener implements DialogInterface.OnClickListener {
	final RegisterSucceedActivity activity;

	RegisterSucceedDialogListener(RegisterSucceedActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The SMS goes out before finish(), using the uuid held in ChannelLauncherActivity's
		// shared register container.
		if (this.activity.sendSms)
			PhoneRegisterHelper.sendRegisterSms(this.activity,
					ChannelLauncherActivity.registerContainer.account.uuid);
		this.activity.finish();
		MiliaoStatistic.recordTask(9013, this.activity);
	}
}
