/*
 * Closes the group member picker with result code 0, RESULT_CANCELED, and no data, so the caller
 * receives no selection.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class SelectGroupMemberCancelListener implements View.OnClickListener {
    final SelectGroupMemberActivity activity;

    SelectGroupMemberCancelListener(SelectGroupMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.setResult(0);
        this.activity.finish();
    }
}
