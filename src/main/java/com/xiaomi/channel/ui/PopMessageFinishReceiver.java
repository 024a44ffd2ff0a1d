/*
 * Finishes the activity on any broadcast this receiver gets; the intent and its extras are
 * ignored.
 */
package com.xiaomi.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PopMessageFinishReceiver extends BroadcastReceiver {
    final PopMessageActivity activity;

    PopMessageFinishReceiver(PopMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
