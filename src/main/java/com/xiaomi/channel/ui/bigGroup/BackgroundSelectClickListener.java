/*
 * Opens the background picker from the OpenAppDialog: it dismisses the dialog, records statistic
 * 2043 and starts BackgroundSelectActivity for a result.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.Intent;

import com.xiaomi.channel.common.controls.BackgroundSelectActivity;
import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.util.MiliaoStatistic;

class BackgroundSelectClickListener implements android.view.View.OnClickListener {
	final OpenAppDialog dialog;
	final MucComposeMessageActivity activity;
	BackgroundSelectClickListener(final MucComposeMessageActivity activity, final OpenAppDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(android.view.View v) {
		dialog.dismiss();
        MiliaoStatistic.recordAction(activity.context, 2043);
        Intent intent = new Intent(activity.getBaseContext(), BackgroundSelectActivity.class);
        intent.putExtra("extra_background_size_type", 2);
        // The extras carry size type 2 and the activity's currentBackgroundPath; the pick comes
        // back to the activity's onActivityResult with request code 7.
        intent.putExtra("extra_background_current_used_path", activity.currentBackgroundPath);
        activity.startActivityForResult(intent, 7);
	}
}
