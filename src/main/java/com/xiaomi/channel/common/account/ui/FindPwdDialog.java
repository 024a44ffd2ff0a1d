/*
 * Dialog offering two ways to recover a password, by email or by phone. Each button is wired to a
 * listener that dismisses the dialog and starts the matching screen.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.channel_mface.R;

final class FindPwdDialog extends Dialog {
    
    /**
     * Activity the listeners start the next screen from, held apart from the context the dialog is
     * built with.
     */
    final Activity ownerActivity;

    FindPwdDialog(Context context, int theme, Activity ownerActivity) {
        super(context, theme);
        this.ownerActivity = ownerActivity;
    }

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.find_pwd_dialog);
        findViewById(R.id.find_pwd_by_email).setOnClickListener(new FindPwdByEmailListener(this));
        findViewById(R.id.find_pwd_by_phone).setOnClickListener(new FindPwdByPhoneListener(this));
    }    

    protected void onStop() {
        super.onStop();
    }

}
