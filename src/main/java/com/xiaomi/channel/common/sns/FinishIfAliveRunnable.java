/*
 * Cancels and closes the settings activity after an unbind, doing nothing when the activity is
 * already finishing, so a closing screen keeps its result.
 */
package com.xiaomi.channel.common.sns;

import android.app.Activity;

class FinishIfAliveRunnable implements Runnable {
	final SnsSettingsCallback parent;

	FinishIfAliveRunnable(SnsSettingsCallback parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		if (!this.parent.activity.isFinishing()) {
			this.parent.activity.setResult(Activity.RESULT_CANCELED);
			this.parent.activity.finish();
		}
	}
}
