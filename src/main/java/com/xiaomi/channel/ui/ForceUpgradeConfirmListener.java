/*
 * Dialog button handler that starts an upgrade check, using the receiver's activity both to build
 * the version checker and as the argument to checkForUpgrade.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.util.XMChannelVersionChecker;

/**
 * Starts the upgrade check using the login activity.
 */
class ForceUpgradeConfirmListener implements DialogInterface.OnClickListener {
    final UpgradeReceiver receiver;

    ForceUpgradeConfirmListener(UpgradeReceiver upgradeReceiver) {
        this.receiver = upgradeReceiver;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index is ignored, so any button of the dialog starts the check.
        new XMChannelVersionChecker(this.receiver.activity).checkForUpgrade(this.receiver.activity);
    }
}
