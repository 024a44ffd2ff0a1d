package com.xiaomi.channel.ui;

import android.content.DialogInterface;

/**
 * Listener for confirm upgrade.
 */
class UpgradeConfirmListener implements DialogInterface.OnClickListener {
    final ActivityActionReceiver outerReceiver;

    /**
     * Constructor with outer class ActivityActionReceiver instance as argument.
     * @param outerReceiver The outer class ActivityActionReceiver instance used
     * to perform upgrade.
     */
    UpgradeConfirmListener(ActivityActionReceiver outerReceiver) {
        this.outerReceiver = outerReceiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Goes through the receiver to reach the activity and its upgrade manager.
        outerReceiver.activity.upgradeManager.checkForUpgrade(outerReceiver.activity);
    }
}
