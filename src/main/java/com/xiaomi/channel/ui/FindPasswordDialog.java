/*
 * Dialog that offers ways to recover a password: by account id, by phone and by email. Each option
 * is a row whose click listener dismisses this dialog and starts the matching input screen from
 * the host activity. The phone row and its divider are hidden when the device reports no phone
 * available, so that option then cannot be chosen.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import android.view.View;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

final class FindPasswordDialog extends Dialog {
    /**
     * Host activity kept apart from the dialog's context; the option listeners start their next
     * screen from it.
     */
    final Activity activity;

    FindPasswordDialog(Context context, int theme, Activity activity) {
        super(context, theme);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.find_password);
        findViewById(R.id.find_pwd_by_miid).setOnClickListener(new FindPwdByMiIdListener(this));
        if (CommonUtils.isPhoneAvailable(this.activity)) {
            findViewById(R.id.find_pwd_by_phone).setOnClickListener(new FindPwdByPhoneListener(this));
        } else {
            findViewById(R.id.find_pwd_by_phone).setVisibility(View.GONE);
            findViewById(R.id.phone_divide).setVisibility(View.GONE);
        }
        findViewById(R.id.find_pwd_by_phone_email).setOnClickListener(new FindPwdByEmailListener(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
