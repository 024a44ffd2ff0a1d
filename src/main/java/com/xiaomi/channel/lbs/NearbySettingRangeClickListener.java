/*
 * Maps the three range tabs to a time window in milliseconds passed to updateSelection: 86,400,000
 * for today, 604,800,000 for seven days and -1 for all. Clicks on views with any other id are
 * ignored.
 */
package com.xiaomi.channel.lbs;

import android.view.View;

import com.xiaomi.channel_mface.R;

class NearbySettingRangeClickListener implements View.OnClickListener {
    final NearbySettingActivity activity;
    NearbySettingRangeClickListener(NearbySettingActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_today:
                activity.updateSelection(1000L * 60 * 60 * 24); // 24hrs
                break;
            case R.id.tab_sevendays:
                activity.updateSelection(1000L * 60 * 60 * 24 * 7); // 7 days
                break;
            case R.id.tab_all:
                activity.updateSelection(-1L); // All
                break;
        }
    }
}
