/*
 * Relays every received broadcast to OpenAppBridge.sendNetworkChange with the type string fixed at
 * construction, without reading the intent's contents.
 */
package com.xiaomi.channel.openApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActionBroadcastReceiver extends BroadcastReceiver {
    final String type;

    ActionBroadcastReceiver(String type) {
        this.type = type;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        OpenAppBridge.sendNetworkChange(context, type);
    }
}
