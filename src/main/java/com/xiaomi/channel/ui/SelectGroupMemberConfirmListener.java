/*
 * Returns the picked members to the caller. selectedIds is copied into a String array under
 * "ext_sel_recips", and the activity finishes with result code -1, RESULT_OK.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

class SelectGroupMemberConfirmListener implements View.OnClickListener {
    final SelectGroupMemberActivity activity;

    SelectGroupMemberConfirmListener(SelectGroupMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent result = new Intent();
        // The array is sized to the selection, so toArray fills it in place; an empty selection
        // still returns an empty array.
        String[] recips = new String[this.activity.selectedIds.size()];
        result.putExtra("ext_sel_recips", (String[]) this.activity.selectedIds.toArray(recips));
        this.activity.setResult(-1, result);
        this.activity.finish();
    }
}
