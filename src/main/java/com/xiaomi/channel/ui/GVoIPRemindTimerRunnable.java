/*
 * On the UI thread, rejects the call unless the activity is already marked hungUp.
 */
package com.xiaomi.channel.ui;

class GVoIPRemindTimerRunnable implements Runnable {
	final GVoIPRemindTimerTask task;

	GVoIPRemindTimerRunnable(GVoIPRemindTimerTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (!task.activity.hungUp) {
			task.activity.rejectCall();
		}
	}
}
