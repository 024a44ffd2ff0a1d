/*
 * Loads older wall posts in the background and updates the activity's paging flags from the sync
 * result. loadingMore is set in onPreExecute and cleared in onPostExecute, so it brackets the
 * whole request.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel.util.WallUtils;

class WallInitLoadTask extends AsyncTask<Void, Void, Integer> {

    final WallListActivity activity;

    WallInitLoadTask(WallListActivity wallListActivity) {
        super();
        activity = wallListActivity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Passes 0, the oldest post time the activity finds, a count of 20 and false to syncWall,
        // and boxes the integer result it returns.
        return Integer.valueOf(WallUtils.syncWall(0L, activity.queryOldestPostTime(), 20, activity, false));
    }

    @Override
    protected void onPostExecute(Integer result) {
        boolean failed = true;
        super.onPostExecute(result);
        activity.loadingMore = false;
        // A result of 0 keeps paging open. A result of 3 is a failure that shows the load-more
        // toast. Any other result closes paging with no error shown.
        if (result.intValue() == 0) {
            activity.loadFailed = false;
            activity.hasMore = true;
        } else {
            if (result.intValue() == 3) {
                failed = true;
            } else {
                failed = false;
            }
            activity.loadFailed = failed;
            activity.hasMore = false;
        }
        activity.wallAdapter.notifyDataSetChanged();
        if (activity.loadFailed) {
            activity.loadMoreFailedToast.show();
        }
        activity.updateFooterLoading();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.loadingMore = true;
    }
}
