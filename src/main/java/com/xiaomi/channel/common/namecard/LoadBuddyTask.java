/*
 * Fetches a buddy's full detail in the background and swaps it into the name card. doInBackground
 * runs loadDetail off the UI thread, and onPostExecute passes to onDetailLoaded on it. Success
 * replaces activity.buddyDetail and refreshes the card; an empty result shows a toast, and an
 * error shows a toast and finishes the card.
 */
package com.xiaomi.channel.common.namecard;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Pair;

import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.BuddyDetailFetcher;

class LoadBuddyTask extends AsyncTask<Void, Void, Void> {
    final NameCardActivity activity;
    boolean detailLoaded;

    LoadBuddyTask(NameCardActivity activity) {
        this.activity = activity;
    }

    protected Void loadDetail(Void... params) {
        // Remark info is requested for every buddy type except 5.
        boolean retriveRemarkInfo = activity.buddyDetail.entry.buddyType != 5 ? true
                : false;
        Pair<BuddyEntryDetail, Integer> result = BuddyDetailFetcher.fetchBuddyDetail(
                activity.buddyDetail.entry, 0L, retriveRemarkInfo);
        BuddyEntryDetail detail = result.first;
        if (detail != null) {
            activity.buddyDetail = detail;
            detailLoaded = true;
        } else {
            if (BuddyDetailFetcher.RESULT_EMPTY == result.second) {
                activity.runOnUiThread(new ShowToastRunnable(this));
            } else if (BuddyDetailFetcher.RESULT_ERROR == result.second) {
                // The toast is posted to run later while finish is called right away, so it is
                // shown through the parent activity when one exists.
                Activity parent = activity.getParent();
                if (parent == null) {
                    parent = activity;
                }
                final Activity finalParent = parent;
                activity.runOnUiThread(new ShowFinishToastRunnable(this, finalParent));
                activity.finish();
            }

        }
        return null;
    }

    protected void onDetailLoaded(Void unused) {
        if (!activity.isFinishing() && detailLoaded) {
            activity.refresh(true);
        }
        // needsRefresh is cleared whether or not the detail loaded, letting the menu's refresh
        // item run again.
        activity.needsRefresh = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadDetail(params);
    }

    @Override
    protected void onPostExecute(Void unused) {
        onDetailLoaded(unused);
    }
}
