/*
 * Listens for phone state changes. For every state other than idle, that is ringing or in a call,
 * it sends the in-app broadcast the call screens watch. A return to idle sends nothing.
 */
package com.xiaomi.channel.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Tells the open call screens that the phone rings or is in a call: they hear
 * "com.xiaomi.channel.phone_state_received" and drop or refuse their VoIP call.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra is not equal to IDLE either, so it also triggers the broadcast.
        if (!TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            context.sendBroadcast(new Intent("com.xiaomi.channel.phone_state_received").setPackage(context.getPackageName()));
        }
    }
}
