/*
 * Each click opens a new SmileyDialog bound to the compose input field and records a statistic.
 * The dialog is stored in the activity's smileyDialog field, replacing any earlier one.
 */
package com.xiaomi.channel.sixin;

import android.view.View;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.smiley.SmileyDialog;
import com.xiaomi.channel.util.MiliaoStatistic;

class EmoticonClickListener implements View.OnClickListener {
	final SixinComposeActivity activity;

	EmoticonClickListener(SixinComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.smileyDialog = new SmileyDialog(this.activity, this.activity.inputEdit);
		this.activity.smileyDialog.show();
		MiliaoStatistic.recordAction(AppGlobals.getApplication(), 2265);
	}
}
