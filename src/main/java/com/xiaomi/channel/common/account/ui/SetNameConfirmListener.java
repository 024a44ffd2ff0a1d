/*
 * Handles the confirm button of SetNameActivity's dialog. It calls XMAuthUtil.sendResetSms with
 * the account's uuid and sets smsSent in the shared register container.
 */
package com.xiaomi.channel.common.account.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.common.account.XMAuthUtil;

class SetNameConfirmListener implements DialogInterface.OnClickListener {
    final SetNameActivity setNameActivity;
    final boolean finishAfter;
    final String nickname;

    SetNameConfirmListener(SetNameActivity setNameActivity, boolean finishAfter, String nickname) {
        this.setNameActivity = setNameActivity;
        this.finishAfter = finishAfter;
        this.nickname = nickname;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        XMAuthUtil.sendResetSms(this.setNameActivity, this.setNameActivity.account.uuid);
        CommonLoginLauncherActivity.registerContainer.smsSent = true;
        // With finishAfter false the dialog only sends the message. With true it also calls
        // saveName with the nickname given at construction.
        if (finishAfter) {
            this.setNameActivity.saveName(this.nickname);
        }
    }
}
