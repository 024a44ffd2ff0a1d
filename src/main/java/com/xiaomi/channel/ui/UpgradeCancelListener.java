package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Negative button of the forced upgrade dialog: declining finishes the login activity and then
 * kills this app's process outright.
 */
class UpgradeCancelListener implements DialogInterface.OnClickListener {
    final UpgradeReceiver receiver;

    UpgradeCancelListener(UpgradeReceiver upgradeReceiver) {
        this.receiver = upgradeReceiver;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.receiver.activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
