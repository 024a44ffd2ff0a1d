/*
 * Refreshes the bind settings screen from the server. The background step fetches the buddy detail
 * for the activity's entry. Back on the UI thread, a result with status 0 replaces the activity's
 * entry detail and redraws its bindings. A null result or any other status leaves the screen
 * unchanged.
 */
package com.xiaomi.channel.common.sns;

import android.os.AsyncTask;
import android.util.Pair;

import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.BuddyDetailFetcher;

class BindingsLoadTask extends AsyncTask<Void, Integer, Pair<BuddyEntryDetail, Integer>> {

    final SnsBindSettingsActivity activity;

    BindingsLoadTask(final SnsBindSettingsActivity activity) {

        super();

        this.activity = activity;
    }

    protected Pair<BuddyEntryDetail, Integer> loadBindings(Void... param) {

        // The entry and stored timestamp of the activity's current detail are sent; the result
        // pairs a detail with an integer status.
        return BuddyDetailFetcher.fetchBuddyDetail(activity.entryDetail.entry,
                activity.entryDetail.timestamp, true);
    }

    protected void onBindingsLoaded(Pair<BuddyEntryDetail, Integer> result) {

        super.onPostExecute(result);

        // Status 0 is the only success value; the null check covers a fetch that yielded no pair
        // at all.
        if (null != result && result.second == 0) {

            activity.entryDetail = result.first;

            activity.refreshBindings();

        }

    }

    // ////////////////////////////////////////////////////////////////
    // The following methods override android.os.AsyncTask methods.

    @Override
    protected Pair<BuddyEntryDetail, Integer> doInBackground(Void... param) {
        return loadBindings(param);
    }

    @Override
    protected void onPostExecute(Pair<BuddyEntryDetail, Integer> result) {
        onBindingsLoaded(result);
    }

}
