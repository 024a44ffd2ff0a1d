/*
 * Follows the same path as WallListForwardTask but shows no dialog or toast. onPreExecute inserts
 * the message locally and keeps the returned time and id. doInBackground sends the message with
 * activity.atTargets. The boolean result is discarded.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.util.Pair;

/**
 * Forwards a post in the background and reports nothing when it ends.
 */
class WallListPostTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * first is the wall time and second the message id; null until onPreExecute runs.
     */
    Pair<Long, Long> timeRange;
    final WallListActivity activity;
    final String text;

    WallListPostTask(WallListActivity wallListActivity, String text) {
        super();
        activity = wallListActivity;
        this.text = text;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // timeRange is set in onPreExecute, which always runs before doInBackground.
        long wallTime = timeRange.first.longValue();
        long wallMsgId = timeRange.second.longValue();
        String atFriends;

        // A null atTargets is sent as an empty string.
        if (activity.atTargets != null) {
            atFriends = activity.atTargets;
        } else {
            atFriends = "";
        }
        return Boolean.valueOf(activity.sendForwardWall(text, wallTime, wallMsgId, atFriends));
    }

    /**
     * The result is ignored, so a failed send shows nothing to the user.
     */
    @Override
    protected void onPostExecute(Boolean succeeded) {
    }

    @Override
    protected void onPreExecute() {
        // The message is inserted on the UI thread before the background forward.
        timeRange = activity.insertWallMessage(text);
        super.onPreExecute();
    }
}
