/*
 * Applies a search query to the adapter's cursor. process stores the query in the adapter and on
 * the cursor. onPostExecute then publishes the cursor's results and notifies the adapter so the
 * list redraws.
 */
package com.xiaomi.channel.buddy;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;

/**
 * Applies a search filter to the buddy list
 * 
 */

class BuddyListFilterTask extends SerializedAsyncTask {

    final BuddyListAdapter adapter;
    final String query;

    BuddyListFilterTask(BuddyListAdapter adapter, String query)
    {
        this.adapter = adapter;
        this.query = query;
    }

    @Override
    public void process() {

        adapter.filter = this.query;
        adapter.cursor.setFilter(this.query);
    }

    @Override
    public void onPostExecute() {
        adapter.cursor.publishResults();
        adapter.notifyDataSetChanged();
    }
}
