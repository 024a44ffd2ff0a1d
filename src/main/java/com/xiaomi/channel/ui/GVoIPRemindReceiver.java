/*
 * Any broadcast delivered to this receiver rejects the reminder's call. The intent's action and
 * extras are not read.
 */
package com.xiaomi.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class GVoIPRemindReceiver extends BroadcastReceiver {
	final GVoIPRemindActivity activity;

	GVoIPRemindReceiver(GVoIPRemindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.rejectCall();
	}
}
