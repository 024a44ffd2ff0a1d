/*
 * Opens the area code picker from the phone password recovery screen; the picked code comes back
 * to that activity's onActivityResult under AreaCodeActivity.REQUEST_CODE.
 */
package com.xiaomi.channel.common.account.ui;

import android.content.Intent;
import android.view.View;

class FindPwdAreaCodeClickListener implements View.OnClickListener {
    final FindPwdInputFromPhoneActivity activity;

    FindPwdAreaCodeClickListener(FindPwdInputFromPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, AreaCodeActivity.class);
        activity.startActivityForResult(intent, AreaCodeActivity.REQUEST_CODE);
    }
}
