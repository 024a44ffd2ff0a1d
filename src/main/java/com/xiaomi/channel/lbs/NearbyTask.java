/*
 * Fetches the people near a point on a worker thread and reports to an OnTaskStateListener.
 * onStart runs before the work, and onSuccess or onFailure runs on the UI thread afterwards. The
 * background step asks LbsUtils.getNearbyPeople for users within the radius, indexes them by jid
 * into a NearbyListActivity.Data, and loads their details.
 */
package com.xiaomi.channel.lbs;

import android.os.AsyncTask;
import android.util.Pair;

import java.util.ArrayList;

class NearbyTask extends AsyncTask<Void, Void, Pair<NearbyListActivity.Data, String>> {

	private final NearbyGeoPoint location;
    private final int radius;
    private final NearbyLoadingActivity.OnTaskStateListener<Pair<NearbyListActivity.Data, String>> listener;

    public NearbyTask(NearbyLoadingActivity.OnTaskStateListener<Pair<NearbyListActivity.Data, String>> listener, NearbyGeoPoint location, int radius) {
		this.location = location;
		this.radius = radius;
		this.listener = listener;
	}
    /**
     * A null user list means failure: data is set to null and the pair carries the returned error
     * text. On success the message stays empty and data holds every returned user, keyed by jid.
     */
    protected Pair<NearbyListActivity.Data, String> queryNearby(Void...voids) {
        String errorMessage = "";
        Pair<NearbyListActivity.Data, String> result = null;
        NearbyListActivity.Data data = new NearbyListActivity.Data();
        Pair<ArrayList<NearbyUserInfo>, String> nearbyResult = LbsUtils.getNearbyPeople(location, radius);

        if (nearbyResult.first == null) {
            data = null;
            errorMessage = nearbyResult.second;
        } else {
            for (NearbyUserInfo user : nearbyResult.first) {
                data.keys.add(user.jid);
                data.userMap.put(user.jid, user);
            }

            LbsUtils.loadPeopleDetails(data, 24);
        }

        result = new Pair<NearbyListActivity.Data, String>(data, errorMessage);

        return result;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    /**
     * A null pair reports an empty message, and a pair with null data reports its second element.
     * With pairs built by queryNearby, onSuccess therefore only ever receives non-null data.
     */
    protected void showResult(Pair<NearbyListActivity.Data, String> result) {
        if (result == null || result.first == null) {
            listener.onFailure(result == null ? "" : result.second);
        } else {
            listener.onSuccess(result);
        }
    }

    @Override
    protected Pair<NearbyListActivity.Data, String> doInBackground(Void... voids) {
        return queryNearby(voids);
    }

    @Override
    protected void onPostExecute(Pair<NearbyListActivity.Data, String> result) {
        showResult(result);
    }

}
