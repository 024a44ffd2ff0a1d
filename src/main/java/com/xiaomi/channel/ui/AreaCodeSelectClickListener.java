/*
 * Starts AreaCodeActivity for a result under AreaCodeActivity.REQUEST_CODE, so the choice returns
 * to InputPhoneActivity's activity-result handling tagged with that code.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class AreaCodeSelectClickListener implements View.OnClickListener {
    final InputPhoneActivity activity;

    AreaCodeSelectClickListener(InputPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AreaCodeActivity.class);
        activity.startActivityForResult(intent, AreaCodeActivity.REQUEST_CODE);
    }
}
