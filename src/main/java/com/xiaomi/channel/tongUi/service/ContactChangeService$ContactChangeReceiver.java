package com.xiaomi.channel.tongUi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.util.MLPreferenceUtils;

/**
 * 每次收到通讯录变化Action时，启动Service
 */
public class ContactChangeService$ContactChangeReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Starts the upload only while isPreferenceSet is false, the same gate AccountUpdateHelper
        // uses.
        if (!MLPreferenceUtils.isPreferenceSet(context))
        {
            context.startService(new Intent(context, ContactChangeService.class));
        }
    }
}
