/*
 * On a dialog button press, sends the register SMS for the account's uuid, marks the shared
 * register container as having sent it, and, when callbackEnabled is set, submits the stored name.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.tongUi.service.PhoneRegisterHelper;

class SetNameDialogClickListener implements DialogInterface.OnClickListener {
    final SetNameActivity activity;
    final boolean callbackEnabled;
    final String value;

    SetNameDialogClickListener(SetNameActivity activity, boolean callbackEnabled, String value) {
        this.activity = activity;
        this.callbackEnabled = callbackEnabled;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PhoneRegisterHelper.sendRegisterSms(activity, activity.accountInfo.uuid);
        // smsSent is set as soon as the send is requested.
        ChannelLauncherActivity.registerContainer.smsSent = true;
        // With callbackEnabled false the press only sends the SMS, and value is ignored.
        if (callbackEnabled) {
            activity.submitName(value);
        }
    }
}
