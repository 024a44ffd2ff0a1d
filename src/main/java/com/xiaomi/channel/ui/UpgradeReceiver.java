/*
 * Broadcast receiver held by the login activity that handles two actions. A forced upgrade shows a
 * dialog with the broadcast's desc text: confirming runs the upgrade listener, while declining and
 * cancelling both end the process. A plain upgrade only shows the desc text as a long toast.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class UpgradeReceiver extends BroadcastReceiver {
    final LoginActivity activity;

    UpgradeReceiver(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.xiaomi.channel.FORCE_UPGRADE")) {
            String stringExtra = intent.getStringExtra("desc");
            // The dialog is built on the activity rather than the broadcast context, since a
            // dialog needs an activity window.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage(stringExtra);
            builder.setPositiveButton(R.string.app_upgradeYes, new ForceUpgradeConfirmListener(this));
            builder.setNegativeButton(R.string.cancel, new UpgradeCancelListener(this));
            builder.setOnCancelListener(new UpgradeDismissListener(this));
            builder.show();
        } else if (intent.getAction().equals("com.xiaomi.channel.UPGRADE")) {
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(context, intent.getStringExtra("desc"), 1).show();
        }
    }
}
