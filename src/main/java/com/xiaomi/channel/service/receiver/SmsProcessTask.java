/*
 * Wraps one received SMS intent so SmsReceiver can hand it to ChannelApplication.execute. Its run
 * method simply calls processSms with the captured receiver, context and intent.
 */
package com.xiaomi.channel.service.receiver;

import android.content.Context;
import android.content.Intent;

class SmsProcessTask implements Runnable {
    final SmsReceiver receiver;
    final Context context;
    final Intent intent;
    SmsProcessTask(SmsReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        receiver.processSms(context, intent);
    }
}
