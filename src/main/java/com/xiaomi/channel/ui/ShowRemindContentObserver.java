/*
 * Reloads the reminder activity's cursors whenever the observed content changes; the Handler given
 * to super sets the thread onChange runs on.
 */
package com.xiaomi.channel.ui;

import android.database.ContentObserver;
import android.os.Handler;

class ShowRemindContentObserver extends ContentObserver {
	final ShowRemindActivity activity;

	ShowRemindContentObserver(ShowRemindActivity showremindActivity, Handler handler) {
		super(handler);
		this.activity = showremindActivity;
	}

	@Override
	public void onChange(boolean selfChange) {
		this.activity.reloadCursors();
		super.onChange(selfChange);
	}
}
