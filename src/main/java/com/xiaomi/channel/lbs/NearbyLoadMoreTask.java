/*
 * Loads more user details for the nearby list in the background, then rebinds the adapter on the
 * main thread. doInBackground and onPostExecute only delegate to queryInBackground and
 * onQueryFinished.
 */
package com.xiaomi.channel.lbs;

import android.os.AsyncTask;
import android.util.Pair;

class NearbyLoadMoreTask extends AsyncTask<Void, Integer, Boolean> {
    final NearbyScrollListener scrollListener;

    NearbyLoadMoreTask(NearbyScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    protected Boolean queryInBackground(Void... params) {
        // Fills the activity's shared data object in place, with the same count of 24 the refresh
        // listener passes; only the success flag is returned.
        Pair<Boolean, String> ret = LbsUtils.loadPeopleDetails(scrollListener.activity.data, 24);
        return ret.first;
    }

    protected void onQueryFinished(Boolean result) {
        super.onPostExecute(result);
        // Rebinds the same object the background step filled, so the loaded details appear in the
        // list.
        scrollListener.activity.adapter.setData(this.scrollListener.activity.data);
    }

    @Override
    protected Boolean doInBackground(Void[] objects) {
        return queryInBackground(objects);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onQueryFinished(result);
    }

}
