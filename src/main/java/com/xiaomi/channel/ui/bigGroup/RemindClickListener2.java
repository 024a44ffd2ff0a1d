/*
 * Opens RemindActivity from the OpenAppDialog after recording statistic 2040. Unlike the other
 * dialog entries, it records before dismissing, and it starts the screen without asking for a
 * result.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.ui.RemindActivity;
import com.xiaomi.channel.util.MiliaoStatistic;

class RemindClickListener2 implements android.view.View.OnClickListener {
	final OpenAppDialog dialog;
	final MucComposeMessageActivity activity;
	RemindClickListener2(final MucComposeMessageActivity activity, final OpenAppDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View view) {
		MiliaoStatistic.recordAction(activity, 2040);
		dialog.dismiss();
		Intent intent = new Intent(activity, RemindActivity.class);
		intent.putExtra("is_show_recipient_activity", false);
		// The target account is the group's own buddy entry, taken from groupBuddy.accountId.
		intent.putExtra(
				"target_account_name", activity.groupBuddy.accountId);
		activity.startActivity(intent);
	}
}
