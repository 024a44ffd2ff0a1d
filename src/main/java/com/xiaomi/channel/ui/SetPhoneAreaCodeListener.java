/*
 * Opens AreaCodeActivity for a result under its REQUEST_CODE, so the choice is delivered to
 * SetPhoneActivity's onActivityResult with that code.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class SetPhoneAreaCodeListener implements View.OnClickListener {
    final SetPhoneActivity activity;

    SetPhoneAreaCodeListener(SetPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, AreaCodeActivity.class);
        activity.startActivityForResult(intent, AreaCodeActivity.REQUEST_CODE);
    }
}
