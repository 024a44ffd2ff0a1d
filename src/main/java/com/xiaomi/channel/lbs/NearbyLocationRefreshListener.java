/*
 * Routes a tap on its view straight to the held location list activity's handleBack method and
 * does nothing else.
 */
package com.xiaomi.channel.lbs;

import android.view.View;

class NearbyLocationRefreshListener implements View.OnClickListener {
    final NearbyLocationListActivity activity;
    NearbyLocationRefreshListener(NearbyLocationListActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.handleBack();
    }
}
