/*
 * Opens the system wireless settings screen when the dialog button is pressed. It falls back to
 * the general settings screen when nothing handles the wireless action.
 */
package com.xiaomi.channel.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

class OpenWirelessSettingsListener implements DialogInterface.OnClickListener {
    final NotificationBarHelper helper;

    OpenWirelessSettingsListener(NotificationBarHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent in = new Intent("android.settings.WIRELESS_SETTINGS");
            helper.activity.startActivity(in);
        } catch (ActivityNotFoundException e) {
            Intent in = new Intent("android.settings.SETTINGS");
            helper.activity.startActivity(in);
        }
    }
}
