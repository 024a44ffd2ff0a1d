/*
 * Handles the positive button of the award list's network error dialog by opening the system
 * wireless settings through the activity's context; the award list is not finished.
 */
package com.xiaomi.channel.mili;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WirelessSettingsListener implements DialogInterface.OnClickListener {
	final AwardListLoadTask task;

	WirelessSettingsListener(final AwardListLoadTask task) {
		this.task = task;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final Intent intent = new Intent();
		intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
		this.task.activity.context.startActivity(intent);
	}
}
