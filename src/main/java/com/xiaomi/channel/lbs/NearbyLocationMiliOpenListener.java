/*
 * Opens MyMiliListActivity when its view is tapped, using the held location list activity as
 * context and an explicit intent with no extras.
 */
package com.xiaomi.channel.lbs;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.mili.MyMiliListActivity;

class NearbyLocationMiliOpenListener implements View.OnClickListener {
    final NearbyLocationListActivity activity;
    NearbyLocationMiliOpenListener(NearbyLocationListActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, MyMiliListActivity.class);
        activity.startActivity(intent);
    }
}
