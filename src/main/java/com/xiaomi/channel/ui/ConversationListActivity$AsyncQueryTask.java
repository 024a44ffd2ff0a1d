/*
 * Reads all conversation threads, newest first, on a background thread and publishes them into
 * ConversationListActivity's static sConversationList. queryConversations sets sQueryRunning
 * before starting this task. If sQueryPending was set during the run, onThreadsQueried starts
 * exactly one follow-up query and does not clear the running flag, so requests made during a query
 * are merged into one. With loadAll true, growing snapshots are published while the cursor is
 * read, so the list fills before the query ends. Each update notifies the live screen's adapter
 * and refreshes its footer when a screen exists.
 */
package com.xiaomi.channel.ui;

import android.database.Cursor;
import android.os.AsyncTask;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.providers.WifiMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationListActivity$AsyncQueryTask extends AsyncTask {
    /**
     * Taken from the first parameter. Partial snapshots are published only when it is true.
     */
    boolean loadAll = true;

    protected List<ConversationListItemData> queryThreadsInBackground(Boolean... params) {
        Cursor cursor = null;
        loadAll = params[0];

        BuddyCache.initialize(AppGlobals.getApplication());
        try {
            cursor = AppGlobals.getApplication().getContentResolver().query(WifiMessage.Threads.CONVERSATIONS_URI, WifiMessage.Threads.COLUMNS, null, null, "sms_time DESC ");
            List<ConversationListItemData> data = new ArrayList<ConversationListItemData>();

            // A null cursor makes the task return null, and onThreadsQueried then leaves the
            // previous sConversationList in place.
            if (cursor == null) {
                return null;
            }

            int pThreshold = 1;
            if (cursor.moveToFirst()) {
                do {
                    ConversationListItemData itemData = new ConversationListItemData(AppGlobals.getApplication());
                    itemData.loadFromCursor(cursor);
                    data.add(itemData);

                    // report progress at 10, 20, 40, 80... items
                    if (loadAll && data.size() % (pThreshold * 10) == 0) {
                        pThreshold *= 2;
                        // A copy is published so the UI thread never holds the list this thread
                        // keeps appending to.
                        publishProgress(new List[]{new ArrayList<ConversationListItemData>(data)});
                    }
                }
                while (cursor.moveToNext());
            }
            return data;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected void onThreadsQueried(List<ConversationListItemData> data) {
        super.onPostExecute(data);
        // A null result keeps the old list, but the flags and UI below are still updated.
        if (data != null) {
            ConversationListActivity.sConversationList = data;
        }
        if (ConversationListActivity.sQueryPending) {
            ConversationListActivity.sQueryPending = false;
            // The follow-up runs with loadAll false, so it publishes only its final list.
            // sQueryRunning stays true across the hand-over.
            AsyncTaskUtils.executeTask(new ConversationListActivity$AsyncQueryTask(), new Boolean[]{false});
        } else {
            ConversationListActivity.sQueryRunning = false;
        }

        if (ConversationListActivity.sInstance != null) {
            ConversationListActivity.sInstance.mConversationAdapter.notifyDataSetChanged();
            ConversationListActivity.sInstance.refreshFooterView();
        }
    }

    protected void onThreadsProgress(List<ConversationListItemData>... progress) {
        // The snapshot is copied again before it becomes the shared list.
        ConversationListActivity.sConversationList = new ArrayList<ConversationListItemData>(progress[0]);
        if (ConversationListActivity.sInstance != null) {
            ConversationListActivity.sInstance.mConversationAdapter.notifyDataSetChanged();
            ConversationListActivity.sInstance.refreshFooterView();
        }
    }

    @Override
    protected Object doInBackground(Object[] _args) {
        return queryThreadsInBackground((Boolean[]) _args);
    }

    @Override
    protected void onPostExecute(Object _result) {
        onThreadsQueried((List<ConversationListItemData>) _result);
    }

    @Override
    protected void onProgressUpdate(Object[] _values) {
        onThreadsProgress((List<ConversationListItemData>[]) _values);
    }

}
