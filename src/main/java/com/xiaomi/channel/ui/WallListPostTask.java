package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.util.Pair;

/**
 * Forwards a post in the background and reports nothing when it ends.
 */
class WallListPostTask extends AsyncTask<Void, Void, Boolean> {

    Pair<Long, Long> timeRange;
    final WallListActivity activity;
    final String key;

    WallListPostTask(WallListActivity wallListActivity, String s) {
        super();
        activity = wallListActivity;
        key = s;
    }

    @Override
    protected Boolean doInBackground(Void... avoid) {
        WallListActivity wallListActivity = activity;
        String s = key;
        // timeRange is set in onPreExecute, which always runs before doInBackground.
        long l = timeRange.first.longValue();
        long l1 = timeRange.second.longValue();
        String s1;

        // A null atTargets is sent as an empty string.
        if (activity.atTargets != null) {
            s1 = activity.atTargets;
        } else {
            s1 = "";
        }
        return Boolean.valueOf(wallListActivity.sendForwardWall(s, l, l1, s1));
    }

    @Override
    protected void onPostExecute(Boolean boolean1) {
    }

    @Override
    protected void onPreExecute() {
        // The message is inserted on the UI thread before the background forward.
        timeRange = activity.insertWallMessage(key);
        super.onPreExecute();
    }
}
