/*
 * Handles the positive button of the no-network dialog by opening the system wireless settings
 * screen from the finder's activity. It does not use the dialog or the button index.
 */
package com.xiaomi.channel.common.c;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 跳到无线设置页面
 */
class WirelessSettingsListener implements DialogInterface.OnClickListener {
    final LocationFinder owner;

    WirelessSettingsListener(LocationFinder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_WIRELESS_SETTINGS);
        owner.activity.startActivity(i);
    }
}
