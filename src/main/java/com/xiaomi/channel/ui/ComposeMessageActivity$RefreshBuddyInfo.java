/*
 * Refreshes the chat partner's details off the UI thread, then redraws the message list. A null
 * result from fetchBuddyDetail keeps the previous activity.buddyDetail. onPostExecute runs on the
 * UI thread and tells the adapter to redraw.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.sync.BuddySyncer;

public class ComposeMessageActivity$RefreshBuddyInfo extends AsyncTask
{
    final ComposeMessageActivity activity;

    public ComposeMessageActivity$RefreshBuddyInfo(ComposeMessageActivity activity)
    {
        super();
        this.activity = activity;
    }

    protected Void fetchBuddyDetail(Void... avoid)
    {
        BuddyEntryDetail buddyentrydetail = (BuddyEntryDetail)BuddySyncer.fetchBuddyDetail(this.activity.buddyEntry, 0L, true).first;
        if (buddyentrydetail != null)
            this.activity.buddyDetail = buddyentrydetail;
        return null;
    }

    protected void updateListAfterRefresh(Void unused)
    {
        this.activity.messageAdapter.notifyDataSetChanged();
        super.onPostExecute(unused);
    }

    protected Object doInBackground(Object params[])
    {
        return fetchBuddyDetail((Void []) params);
    }

    protected void onPostExecute(Object result)
    {
        updateListAfterRefresh((Void)result);
    }
}
