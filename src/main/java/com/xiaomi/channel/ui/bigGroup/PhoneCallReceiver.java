/*
 * Drops the VoIP call whenever this receiver gets a broadcast. The intent is not inspected, so the
 * filter it is registered with decides when that happens.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.common.utils.MyLog;

class PhoneCallReceiver extends BroadcastReceiver {
    PhoneCallReceiver(final MucComposeMessageActivity activity) {
        this.activity = activity;
    }

    final MucComposeMessageActivity activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        MyLog.info("GVOIP: Involved in the normal phone call, so the voip call is dropped.");
        activity.quitVoip();
    }
}
