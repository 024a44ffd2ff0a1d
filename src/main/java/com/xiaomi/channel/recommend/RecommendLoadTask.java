/*
 * Fetches may-know users off the main thread, passing the load type and the app-wide coordinates.
 * On the main thread it merges them into the manager's list and then notifies every listener. The
 * fetch yields null without a network or on an I/O or JSON error.
 */
package com.xiaomi.channel.recommend;

import android.os.AsyncTask;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.data.RecommendedMayKnowUserEntry;
import com.xiaomi.channel.sync.MayKnowUsersLoader;

import java.io.IOException;
import java.util.LinkedList;

import org.json.JSONException;

class RecommendLoadTask extends AsyncTask<Void, Void, LinkedList<RecommendedMayKnowUserEntry>> {
    final int loadType;
    final RecommendManager mger;

    RecommendLoadTask(RecommendManager mger, int loadType) {
        this.mger = mger;
        this.loadType = loadType;
    }

    protected LinkedList<RecommendedMayKnowUserEntry> doInBackground(Void... params) {
        try {
            if (CommonUtils.isNetworkAvailable(mger.context)) {
                return MayKnowUsersLoader.downloadMayKnowUsers2(mger.context, -1, this.loadType, "all", AppGlobals.longitude, AppGlobals.latitude);
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(LinkedList<RecommendedMayKnowUserEntry> result) {
        mger.loading = false;
        // a full load replaces the list, a partial one tops it up with new entries
        if (loadType == 5) {
            // The full load assigns the result as is, so a null from a failed download leaves the
            // list null.
            mger.recommendedList = result;
        } else if (result != null && result.size() > 0) {
            if (mger.recommendedList == null) {
                mger.recommendedList = new LinkedList<RecommendedMayKnowUserEntry>();
            }
            for (RecommendedMayKnowUserEntry e : result) {
                // Entries are matched by uuid, and new ones are appended at the end.
                boolean found = false;
                synchronized (mger.recommendedList) {
                    for (RecommendedMayKnowUserEntry oldresult : mger.recommendedList) {
                        if (oldresult.uuid.equals(e.uuid)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        mger.recommendedList.add(e);
                    }
                }
            }
            synchronized (mger.recommendedList) {
                // Trims from the front down to five, e.g. four kept entries plus two new ones give
                // six, and the oldest one is removed.
                while (mger.recommendedList.size() > 5) {
                    mger.recommendedList.removeFirst();
                }
            }
        }
        // Listeners are notified even when the download failed or added nothing.
        for (RecommendListener listener : mger.listeners) {
            listener.onRecommendChanged();
        }
    }
}
