/*
 * Re-applies the stored flags to the settings checkboxes; it is posted to the UI thread after a
 * flag update fails.
 */
package com.xiaomi.channel.common.sns;

class RefreshSettingsRunnable implements Runnable {
	final SnsSettingsCallback parent;

	RefreshSettingsRunnable(SnsSettingsCallback parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		this.parent.activity.refreshSettings();
	}
}
