/*
 * Forwards a dialog's cancel event to the checker's onCancel, so any way of cancelling the upgrade
 * dialog runs the same checker handling.
 */
package com.xiaomi.channel.util;

import android.content.DialogInterface;

class UpgradeCancelListener implements DialogInterface.OnCancelListener {
    final XMChannelVersionChecker checker;

    UpgradeCancelListener(XMChannelVersionChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        checker.onCancel();
    }
}
