/*
 * Broadcast receiver for the Me screen that refreshes openAppsAdapter when the intent's data
 * string equals one specific package URI.
 */
package com.xiaomi.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TopicPackageReceiver extends BroadcastReceiver {
    final MeActivity activity;

    TopicPackageReceiver(MeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getDataString().equals("package:com.xiaomi.topic")) {
            activity.openAppsAdapter.onListUpdated();
        }
    }

}
