/*
 * Opens NearbyChooseSignatureActivity for a result, using MAX_SIGNATURES as the request code, so
 * result handling must match that same constant.
 */
package com.xiaomi.channel.lbs;

import android.content.Intent;
import android.view.View;

class ProfileSignatureClickListener implements View.OnClickListener {
    final LBSCompleteUserProfileActivity activity;
    ProfileSignatureClickListener(LBSCompleteUserProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, NearbyChooseSignatureActivity.class);
        activity.startActivityForResult(intent, NearbyChooseSignatureActivity.MAX_SIGNATURES);
    }
}
