package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

/**
 * Records statistic task 9014, then shows the contact-upload prompt.
 */
class RegisterSucceedClickListener implements View.OnClickListener {
	final RegisterSucceedActivity activity;

	RegisterSucceedClickListener(RegisterSucceedActivity paramRegisterSucceedActivity) {
		this.activity = paramRegisterSucceedActivity;
	}

	public void onClick(View paramView) {
		MiliaoStatistic.recordTask(9014, this.activity);
		this.activity.promptUploadContacts();
	}
}
