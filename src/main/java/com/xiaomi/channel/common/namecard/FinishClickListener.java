/*
 * Closes the common friends screen when the view it is attached to, the title bar's left icon, is
 * clicked.
 */
package com.xiaomi.channel.common.namecard;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final CommonFriendActivity activity;

    FinishClickListener(CommonFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
