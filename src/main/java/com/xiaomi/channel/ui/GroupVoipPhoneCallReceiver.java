/*
 * Holds the compose activity and, on any broadcast it receives, logs and drops the group VoIP
 * call. The intent's action and extras are never checked, so the registered filter alone decides
 * when it fires.
 */
package com.xiaomi.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.common.utils.MyLog;

/**
 * Drops the group VoIP call when a normal phone call comes in.
 */
class GroupVoipPhoneCallReceiver extends BroadcastReceiver {
	final ComposeMessageActivity activity;
	
	GroupVoipPhoneCallReceiver(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        MyLog.info("GVOIP: Involved in the normal phone call, so the voip call is dropped.");
        activity.dropGroupVoipCall();
    }
}
