/*
 * Records statistic task 9014 when the view is clicked, then asks the activity to show its
 * upload-contacts prompt.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class RegisterSucceedClickListener implements View.OnClickListener {
	final RegisterSucceedActivity activity;

	RegisterSucceedClickListener(RegisterSucceedActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		MiliaoStatistic.recordTask(9014, this.activity);
		this.activity.promptUploadContacts();
	}
}
