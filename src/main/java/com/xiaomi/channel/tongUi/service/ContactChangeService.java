/*
 * Uploads contacts on the IntentService worker thread each time the nested receiver gets a
 * broadcast. The upload is skipped when MLPreferenceUtils.isPreferenceSet returns true. The
 * receiver only starts the service, so no upload work runs in onReceive. Queued intents are
 * handled one at a time in onHandleIntent.
 */
package com.xiaomi.channel.tongUi.service;

import android.app.IntentService;
import android.content.Intent;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.ContactUploader;
import android.content.BroadcastReceiver;
import android.content.Context;
import com.xiaomi.channel.util.MLPreferenceUtils;

public class ContactChangeService extends IntentService
{
    public ContactChangeService()
    {
        // Names the worker thread that runs onHandleIntent.
        super("ContactChangeService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        MyLog.log("\u68c0\u67e5\u8054\u7cfb\u4eba\uff0c\u770b\u6709\u6ca1\u6709\u65b0\u589e\u4ee5\u4f9b\u4e0a\u8f7d");
        ContactUploader.uploadAllContacts(this);
    }

    /**
     * 每次收到通讯录变化Action时，启动Service
     */
    public static class ContactChangeReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The same preference check as in AccountUpdateHelper decides whether anything happens
            // at all.
            if (!MLPreferenceUtils.isPreferenceSet(context))
            {
                context.startService(new Intent(context, ContactChangeService.class));
            }
        }
    }
}
