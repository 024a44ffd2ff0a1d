/*
 * On any dialog button click, starts the SD-card cleanup service unless it reports itself running,
 * so a click during a run does not start it again.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.xiaomi.channel.tongUi.service.MLSdcardCleanUpService;

class PreferencesCleanupClickListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;

    PreferencesCleanupClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!MLSdcardCleanUpService.isRunning()) {
            Intent sdcardService = new Intent(activity, MLSdcardCleanUpService.class);
            activity.startService(sdcardService);
        }
    }
}
