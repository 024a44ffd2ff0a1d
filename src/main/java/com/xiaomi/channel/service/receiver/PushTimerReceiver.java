/*
 * Forwards every broadcast it receives, whatever its action, to NightModeManager.onScreenChanged
 * without reading the intent.
 */
package com.xiaomi.channel.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.recommend.NightModeManager;

public class PushTimerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NightModeManager.onScreenChanged();
	}
}
