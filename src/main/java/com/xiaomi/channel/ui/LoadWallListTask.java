/*
 * Loads one page of wall items older than maxId and appends it to the activity's list.
 * onPreExecute raises isLoading, loadWallList fetches in the background and sets canLoadMore, and
 * handleLoadResult clears isLoading, records a failure in hasMore, updates the title and refreshes
 * the adapter. The adapter's loading row reads these three flags.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel_mface.R;

import java.util.List;

class LoadWallListTask extends AsyncTask<Void, Void, List<WallUtils$WallItemData>> {
    final PersonalWallListActivity activity;
    final long maxId;
    final int count;

    LoadWallListTask(PersonalWallListActivity activity, long maxId, int count) {
        this.activity = activity;
        this.maxId = maxId;
        this.count = count;
    }

    protected List<WallUtils$WallItemData> loadWallList(Void... unused) {
        // pendingPositions is passed to the fetch, and its first entry is later shown as the total
        // in the title.
        List<WallUtils$WallItemData> wallItemList = WallUtils.fetchItemsByIds(activity.uuids, maxId, count, activity, activity.pendingPositions);
        // A short page marks the end. With count 20 and 12 items returned, canLoadMore becomes
        // false, and a null result does the same.
        if(wallItemList == null || wallItemList.size() < count)
            activity.canLoadMore = false;
        else
            activity.canLoadMore = true;
        return wallItemList;
    }

    protected void handleLoadResult(List<WallUtils$WallItemData> wallItemList) {
        activity.isLoading = false;
        if (wallItemList != null) {
            // hasMore works as an error flag here: it is true only after a failed fetch, so the
            // adapter shows its retry row.
            activity.hasMore = false;
            activity.wallItems.addAll(wallItemList);
            // The title changes only when a positive total came back. If uuids contains the
            // current user, the personal_wall_list_title_mine wording is used, and otherwise the
            // wording for others.
            if(activity.pendingPositions.size() > 0 && activity.pendingPositions.get(0) > 0) {
                if (!activity.uuids.contains(activity.currentUserId)) {
                    activity.titleView.setText(activity.getString(R.string.personal_wall_list_title_others) +
                            activity.getString(R.string.personal_wall_total, activity.pendingPositions.get(0)));
                }
                else
                {
                    activity.titleView.setText(activity.getString(R.string.personal_wall_list_title_mine) +
                            activity.getString(R.string.personal_wall_total, activity.pendingPositions.get(0)));
                }
            }
        } else {
            activity.hasMore = true;
        }
        activity.adapter.notifyDataSetChanged();
        super.onPostExecute(wallItemList);
    }

    @Override
    protected void onPreExecute() {
        activity.isLoading = true;
        super.onPreExecute();
    }

    @Override
    protected List<WallUtils$WallItemData> doInBackground(Void... params) {
        return loadWallList(params);
    }

    @Override
    protected void onPostExecute(List<WallUtils$WallItemData> wallItemList) {
        handleLoadResult(wallItemList);
    }


}
