/*
 * Routes clicks from the member screen's buttons to BigGroupMemberActivity by view ID: the back
 * button finishes the activity, the left button calls removeSelectedIfAllowed, the right button
 * calls toggleAdmin and the edit button calls toggleEditMode.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;

import com.xiaomi.channel_mface.R;

class BigGroupMemberClickListener implements View.OnClickListener {
    final BigGroupMemberActivity activity;

    BigGroupMemberClickListener(BigGroupMemberActivity bigGroupMemberActivity) {
        this.activity = bigGroupMemberActivity;
    }

    public void onClick(View view) {
        // A null view or an ID not listed here does nothing.
        if (view != null) {
            switch (view.getId()) {
                case R.id.big_group_member_back_btn:
                    this.activity.finish();
                    return;
                case R.id.big_group_member_left_btn:
                    this.activity.removeSelectedIfAllowed();
                    return;
                case R.id.big_group_member_right_btn:
                    this.activity.toggleAdmin();
                    return;
                case R.id.big_group_member_edit_btn:
                    this.activity.toggleEditMode();
                    return;
                default:
                    return;
            }
        }
    }
}
