/*
 * Opens MyMiliListActivity when its view is tapped, starting it from the held location list
 * activity with an explicit intent that carries no extras.
 */
package com.xiaomi.channel.lbs;

import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.mili.MyMiliListActivity;

class NearbyLocationMiliClickListener implements View.OnClickListener {
    final NearbyLocationListActivity activity;
    NearbyLocationMiliClickListener(NearbyLocationListActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, MyMiliListActivity.class);
        activity.startActivity(intent);
    }
}
