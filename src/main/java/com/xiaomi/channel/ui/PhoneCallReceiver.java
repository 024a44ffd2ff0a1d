/*
 * Broadcast receiver that drops the call on any broadcast it receives. It never inspects the
 * intent, so the filter it is registered with alone decides what triggers it.
 */
package com.xiaomi.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.common.utils.MyLog;

class PhoneCallReceiver extends BroadcastReceiver {

    final AudioCallActivity activity;

    PhoneCallReceiver(AudioCallActivity callActivity) {
        activity = callActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MyLog.info("VOIP: Involved in the normal phone call, so the voip call is dropped.");
        activity.dropCall();
    }
}
