/*
 * Routes taps on the nearby list screen's buttons to navigation on the activity it holds. The left
 * title button closes the screen, the settings button opens NearbySettingActivity for a result
 * with request code 0, and the go button opens NearbyLocationListActivity with custom enter and
 * exit animations.
 */
package com.xiaomi.channel.lbs;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel_mface.R;

class NearbyClickListener implements View.OnClickListener {
    final NearbyListActivity activity;

    NearbyClickListener(NearbyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_btn:
                activity.finish();
                break;
            case R.id.nearby_setting: {
                Intent i = new Intent(activity, NearbySettingActivity.class);
                activity.startActivityForResult(i, 0);
                break;
            }
            case R.id.btn_go: {
                Intent intent = new Intent(activity, NearbyLocationListActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nearby_enter, R.anim.nearby_exit);
                // Outside nearby mode the list screen finishes after opening the location list, so
                // going back skips it.
                if (!activity.showNearby) {
                    activity.finish();
                }
                break;
            }
        }
    }
}
