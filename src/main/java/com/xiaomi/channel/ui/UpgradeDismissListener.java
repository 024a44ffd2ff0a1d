package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Cancel handler of the forced upgrade dialog, for example on back: it ends the same way as the
 * negative button, finishing the login activity and killing the process.
 */
class UpgradeDismissListener implements DialogInterface.OnCancelListener {
    final UpgradeReceiver receiver;

    UpgradeDismissListener(UpgradeReceiver upgradeReceiver) {
        this.receiver = upgradeReceiver;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.receiver.activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
