/*
 * Drives pull-down refresh for the nearby list. doRequest fetches fresh data, by position in
 * nearby mode or by district otherwise, loads user details into it and only then assigns it to the
 * activity; on failure it records a message. onRefreshDone then rebuilds the adapter from the
 * activity's data whatever the outcome, and on failure shows the recorded message or the generic
 * string. errorMessage is the state doRequest writes and onRefreshDone reads.
 */
package com.xiaomi.channel.lbs;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;

class NearbyRefreshListener implements PullDownRefreshListView.OnRefreshListener {
    final NearbyListActivity activity;
    /**
     * Failure text from the last request; an empty value makes the toast use the generic
     * load-failed string.
     */
    private String errorMessage;

    NearbyRefreshListener(NearbyListActivity activity) {
        this.activity = activity;
        errorMessage = "";
    }

    @Override
    public void onPullStart() {
    }

    @Override
    public void onRefreshDone(boolean result) {
        // The adapter is reset and rebound on every outcome; after a failed refresh it shows the
        // previous data again.
        activity.adapter.reset();
        activity.adapter.setData(activity.data);
        if (!result)
        {
            Toast.makeText(activity.getApplicationContext(),
                    TextUtils.isEmpty(errorMessage) ? activity.getString(R.string.nearby_toast_load_failed) : errorMessage,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean shouldRequest() {
        // Every pull issues a request.
        return true;
    }

    @Override
    public boolean doRequest() {
        // 刷新操作获取数据时，不使用activity的data
        NearbyListActivity.Data newData = new NearbyListActivity.Data();
        // Nearby mode queries people around the stored position, using the gender filter.
        if (activity.showNearby) {
            Pair<ArrayList<NearbyUserInfo>, String> nearby
                    = LbsUtils.getNearbyPeople(activity.position, activity.genderFilter);
            if (nearby.first != null) {
                // Each jid is appended to keys in the returned order and also used as the map key.
                // A repeated jid would appear twice in keys but only once in userMap.
                for (NearbyUserInfo nearbyUserInfo : nearby.first) {
                    newData.keys.add(nearbyUserInfo.jid);
                    newData.userMap.put(nearbyUserInfo.jid, nearbyUserInfo);
                }
                // Details load into newData before it is assigned, so activity.data changes only
                // after the load.
                LbsUtils.loadPeopleDetails(newData, 24);
                activity.data = newData;
                return true;
            } else {
                errorMessage = nearby.second;
            }
        } else {
            Pair<NearbyPoiResult, String> wander = LbsUtils.getWander(activity.districtId, activity.genderFilter);
            // The wander pair supplies the message here; a null pair leaves it empty for the
            // generic text.
            if (wander == null || wander.first == null || wander.first.data == null) {
                errorMessage = wander != null ? wander.second : "";
            } else {
                LbsUtils.loadPeopleDetails(wander.first.data, 24);
                activity.data = wander.first.data;
                return true;
            }
        }
        // Failure leaves activity.data untouched and errorMessage set for onRefreshDone.
        return false;
    }
}
