/*
 * Receiver that NightModeManager.register attaches for screen-off and user-present broadcasts;
 * each broadcast just calls onScreenChanged.
 */
package com.xiaomi.channel.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver {
    ScreenStateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NightModeManager.onScreenChanged();
    }
}
