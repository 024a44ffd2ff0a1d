/*
 * Closes the profile completion screen and opens NearbyLoadingActivity with EXTRA_LOADING_NEARBY
 * true; startActivity still works after finish because finish only schedules the teardown.
 */
package com.xiaomi.channel.lbs;

import android.content.Intent;
import android.view.View;

class ProfileCompleteNextListener implements View.OnClickListener {
    final LBSCompleteUserProfileActivity activity;
    ProfileCompleteNextListener(LBSCompleteUserProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.finish();
        Intent intent = new Intent(activity, NearbyLoadingActivity.class);
        intent.putExtra("EXTRA_LOADING_NEARBY", true);
        activity.startActivity(intent);
    }
}
