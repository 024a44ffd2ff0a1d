/*
 * Reacts to the boot-completed broadcast by starting the channel through MLServiceClient and then
 * RegisterRemindAfterBootService, unless the stored preference says the user is logged off.
 */
package com.xiaomi.channel.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.tongUi.service.RegisterRemindAfterBootService;
import com.xiaomi.channel.util.MLPreferenceUtils;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Checked before the action so that a logged-off user gets nothing started at boot,
		// whatever broadcast arrives.
		if (MLPreferenceUtils.isLoggedOff(context)) {
			return;
		}
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			MyLog.info("start XMChannelService on boot");
			MLServiceClient.startChannel(context);
			Intent i = new Intent(context, RegisterRemindAfterBootService.class);
			context.startService(i);
		}
	}
}
