package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.xiaomi.channel.tongUi.service.PhoneRegisterHelper;
import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * Accepting contact upload: checks the box, sets matchContacts on the register container, optionally
 * sends the SMS, finishes the screen, and records task 9012.
 */
class RegisterSucceedCheckListener implements DialogInterface.OnClickListener {
	final RegisterSucceedActivity activity;
	final CheckBox checkBox;

	RegisterSucceedCheckListener(RegisterSucceedActivity activity, CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.checkBox.setChecked(true);
		ChannelLauncherActivity.registerContainer.matchContacts = true;
		if (this.activity.sendSms)
			PhoneRegisterHelper.sendRegisterSms(this.activity,
					ChannelLauncherActivity.registerContainer.account.uuid);
		this.activity.finish();
		MiliaoStatistic.recordTask(9012, this.activity);
	}
}
