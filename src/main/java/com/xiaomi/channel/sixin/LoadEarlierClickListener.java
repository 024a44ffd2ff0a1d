/*
 * Asks SixinManager to refresh the open conversation in BEFORE mode, then sets the activity's
 * loadMode to BEFORE.
 */
package com.xiaomi.channel.sixin;

import android.view.View;

class LoadEarlierClickListener implements View.OnClickListener {
	final SixinComposeActivity activity;

	LoadEarlierClickListener(SixinComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SixinManager.getInstance().refreshMessages(this.activity.context, this.activity.targetId, LoadMode.BEFORE);
		this.activity.loadMode = LoadMode.BEFORE;
	}
}
