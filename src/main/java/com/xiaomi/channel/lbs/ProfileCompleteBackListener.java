/*
 * Responds to a tap by opening the photo chooser on the profile completion activity; nothing else
 * happens here.
 */
package com.xiaomi.channel.lbs;

import android.view.View;

class ProfileCompleteBackListener implements View.OnClickListener {
    final LBSCompleteUserProfileActivity activity;
    ProfileCompleteBackListener(LBSCompleteUserProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.showPhotoChooser();
    }
}
