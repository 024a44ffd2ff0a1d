/*
 * Applies the result of a point-of-interest load to the nearby list. A usable result replaces the
 * activity's data and pushes it into the adapter; anything else ends in the short failure toast.
 */
package com.xiaomi.channel.lbs;

import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class NearbyDataLoadListener implements NearbyLoadingActivity.OnTaskStateListener<NearbyPoiResult> {
    final NearbyListActivity activity;

    NearbyDataLoadListener(NearbyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(NearbyPoiResult result) {
        // A null result or null data counts as a failure with an empty reason, so the toast shows
        // the generic load-failed string.
        if (result == null || result.data == null) {
            onFailure("");
        } else {
            activity.data = result.data;
            activity.adapter.setData(activity.data);
        }
    }

    @Override
    public void onFailure(String reason) {
        // TextUtils.isEmpty covers both null and "", so either falls back to the resource string.
        Toast.makeText(activity.getApplicationContext(),
                TextUtils.isEmpty(reason) ? activity.getString(R.string.nearby_toast_load_failed) : reason,
                Toast.LENGTH_SHORT).show();
    }
}
