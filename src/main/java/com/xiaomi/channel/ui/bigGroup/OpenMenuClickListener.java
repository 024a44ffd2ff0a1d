/*
 * Dialog entry that dismisses the OpenAppDialog, records statistic 2045 and opens the name card
 * through the activity. SecondActionClickListener and ThirdActionClickListener follow the same
 * pattern with 2046 and 2047.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel.util.MiliaoStatistic;

class OpenMenuClickListener implements android.view.View.OnClickListener {
	final OpenAppDialog dialog;
	final MucComposeMessageActivity activity;
	OpenMenuClickListener(final MucComposeMessageActivity activity, final OpenAppDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(android.view.View v) {
        dialog.dismiss();
        MiliaoStatistic.recordAction(activity.context, 2045);
        activity.openNameCard();
	}
}
