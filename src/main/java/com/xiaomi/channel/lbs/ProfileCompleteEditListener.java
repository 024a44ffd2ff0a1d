/*
 * Responds to a tap by calling updateSex on the profile completion activity, the same action the
 * save listener performs.
 */
package com.xiaomi.channel.lbs;

import android.view.View;

class ProfileCompleteEditListener implements View.OnClickListener {
    final LBSCompleteUserProfileActivity activity;
    ProfileCompleteEditListener(LBSCompleteUserProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.updateSex();
    }
}
