/*
 * Handles a task whose result pairs list data with a message. Non-null data replaces the
 * activity's data and is bound to the adapter. Otherwise the pair's message is shown as a short
 * toast, or the generic load-failed string when that message is null or empty.
 */
package com.xiaomi.channel.lbs;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class NearbyPairLoadListener implements
        NearbyLoadingActivity.OnTaskStateListener<Pair<NearbyListActivity.Data, String>> {
    final NearbyListActivity activity;

    NearbyPairLoadListener(NearbyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(Pair<NearbyListActivity.Data, String> result) {
        if (result.first != null) {
            activity.data = result.first;
            activity.adapter.setData(activity.data);
        } else {
            // The second element of the pair carries the failure reason.
            onFailure(result.second);
        }
    }

    @Override
    public void onFailure(String reason) {
        Toast.makeText(activity.getApplicationContext(),
                TextUtils.isEmpty(reason) ? activity.getString(R.string.nearby_toast_load_failed) : reason,
                Toast.LENGTH_SHORT).show();
    }
}
