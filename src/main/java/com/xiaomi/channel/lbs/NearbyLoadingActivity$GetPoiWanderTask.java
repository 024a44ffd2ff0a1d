package com.xiaomi.channel.lbs;

import android.os.AsyncTask;
import android.util.Pair;

/**
 * Loads one district's users for a gender filter, then fetches details for up to 24 of them, all
 * off the main thread.
 */
public class NearbyLoadingActivity$GetPoiWanderTask extends AsyncTask<Void, Void, Pair<NearbyPoiResult, String>> {
    private final NearbyLoadingActivity.OnTaskStateListener<NearbyPoiResult> listener;
    private final long districtId;

    private final int genderFilter;

    public NearbyLoadingActivity$GetPoiWanderTask(NearbyLoadingActivity.OnTaskStateListener<NearbyPoiResult> listener, Long id, int genderFilter) {
        this.districtId = id;
        this.listener = listener;
        this.genderFilter = genderFilter;
    }

    @Override
    protected Pair<NearbyPoiResult, String> doInBackground(Void... params) {
        Pair<NearbyPoiResult, String> pair = LbsUtils.getWander(districtId, genderFilter);
        if (pair != null && pair.first != null && pair.first.data != null) {
            LbsUtils.loadPeopleDetails(pair.first.data, 24);
        }
        return pair;
    }

    @Override
    protected void onPostExecute(Pair<NearbyPoiResult, String> result) {
        super.onPostExecute(result);
        // A result without data counts as failure; a null pair passes an empty message, which the
        // caller may replace with a default text.
        if (result != null && result.first != null && result.first.data != null) {
            listener.onSuccess(result.first);
        } else {
            listener.onFailure(result == null ? "" : result.second);
        }
    }
}
