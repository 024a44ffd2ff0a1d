/*
 * A timer callback that posts the hang-up check to the UI thread, because a TimerTask runs on the
 * timer's own thread.
 */
package com.xiaomi.channel.ui;

import java.util.TimerTask;

class GVoIPRemindTimerTask extends TimerTask {
	final GVoIPRemindActivity activity;

	GVoIPRemindTimerTask(GVoIPRemindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new GVoIPRemindTimerRunnable(this));
	}
}
