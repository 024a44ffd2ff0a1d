/*
 * Reloads and prepares the adapter's cursor, then reapplies the adapter's current filter so a
 * refresh keeps the search. onPostExecute publishes the results and notifies the adapter.
 */
package com.xiaomi.channel.buddy;

import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor.SerializedAsyncTask;

/**
 * Reloads the buddy list in the background
 * 
 */

class BuddyListRefreshTask extends SerializedAsyncTask {

    final BuddyListAdapter adapter;

    BuddyListRefreshTask(BuddyListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void process() {
        adapter.cursor.reload();
        adapter.cursor.prepare();
        adapter.cursor.setFilter(adapter.filter);
    }

    @Override
    public void onPostExecute() {
        adapter.cursor.publishResults();
        adapter.notifyDataSetChanged();
    }
}
