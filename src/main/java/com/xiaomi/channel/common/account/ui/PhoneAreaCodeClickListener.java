/*
 * Opens AreaCodeActivity for result under AreaCodeActivity.REQUEST_CODE, so the phone screen
 * receives the chosen value in its activity-result callback.
 */
package com.xiaomi.channel.common.account.ui;

import android.content.Intent;
import android.view.View;

class PhoneAreaCodeClickListener implements View.OnClickListener {
    final InputPhoneActivity activity;

    PhoneAreaCodeClickListener(InputPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity,
                AreaCodeActivity.class);
        activity.startActivityForResult(intent, AreaCodeActivity.REQUEST_CODE);
    }
}
