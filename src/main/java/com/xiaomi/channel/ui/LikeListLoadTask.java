/*
 * Loads a page of likes for the activity's original item in the background and appends it to the
 * activity's likes list. It shares state with the activity: isLoading is set before the fetch and
 * cleared after it, hasMore is decided on the worker thread from the page size, and loadError
 * marks a null result. The adapter is notified at both ends so it can redraw for each state.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$LikeData;

import java.util.ArrayList;

class LikeListLoadTask extends AsyncTask {
    final LikeListActivity activity;
    final long pageSize;
    final long userId;

    LikeListLoadTask(LikeListActivity likeListActivity, long userId, long pageSize) {
        this.activity = likeListActivity;
        this.userId = userId;
        this.pageSize = pageSize;
    }

    protected ArrayList<WallUtils$LikeData> fetchLikes(Void... voidArr) {
        // Runs on the worker thread, so hasMore is already written before onPostExecute reads the
        // result.
        ArrayList<WallUtils$LikeData> arrayList = WallUtils.fetchLikes(this.userId, this.pageSize, this.activity.originalItem.posterId, this.activity.originalItem.postTime, this.activity);
        // A full page means more entries may follow
        if (arrayList != null && arrayList.size() >= this.pageSize) {
            this.activity.hasMore = true;
        } else {
            this.activity.hasMore = false;
        }
        return arrayList;
    }

    protected void showLikes(ArrayList<WallUtils$LikeData> arrayList) {
        this.activity.isLoading = false;
        if (arrayList != null) {
            this.activity.loadError = false;
            // Appended to the entries already held rather than replacing them; a failed load
            // leaves the existing list untouched.
            this.activity.likes.addAll(arrayList);
        } else {
            this.activity.loadError = true;
        }
        this.activity.adapter.notifyDataSetChanged();
        super.onPostExecute(arrayList);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchLikes((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showLikes((ArrayList) result);
    }

    @Override
    protected void onPreExecute() {
        this.activity.isLoading = true;
        this.activity.adapter.notifyDataSetChanged();
        super.onPreExecute();
    }
}
