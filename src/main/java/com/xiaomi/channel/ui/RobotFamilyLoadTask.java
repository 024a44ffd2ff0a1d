/*
 * Loads buddy entries of type 12 from the buddy cache off the UI thread and hands them to the
 * activity's adapter. doInBackground initializes the cache before querying it. onPostExecute then
 * runs on the UI thread and passes the result on.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

class RobotFamilyLoadTask extends AsyncTask<Void, Void, Void> {
    /**
     * Stays null until doInBackground assigns it, and onPostExecute reads it only after that.
     */
    ArrayList<BuddyEntry> buddies = null;
    final RobotFamilyLoadRunnable loadRunnable;

    RobotFamilyLoadTask(RobotFamilyLoadRunnable robotFamilyLoadRunnable) {
        this.loadRunnable = robotFamilyLoadRunnable;
    }

    @Override
    protected Void doInBackground(Void... voidArr) {
        Set<Integer> hashSet = new HashSet<>();
        hashSet.add(Integer.valueOf(12));
        BuddyCache.initialize(this.loadRunnable.activity);
        this.buddies = BuddyCache.getEntriesByTypes(this.loadRunnable.activity, hashSet);
        return null;
    }

    @Override
    protected void onPostExecute(Void voidR) {
        this.loadRunnable.activity.adapter.setBuddyEntries(this.buddies);
    }
}
