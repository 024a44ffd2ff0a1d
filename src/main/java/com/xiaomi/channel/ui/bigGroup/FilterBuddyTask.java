/*
 * Searches the activity's allGroups in the background for entries whose nickname contains the
 * keyword, and appends the matches to searchResults. onPreExecute first clears searchResults and
 * notifies the adapter, so each run replaces the previous results instead of adding to them.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.common.data.BuddyEntry;

import java.util.ArrayList;

class FilterBuddyTask extends AsyncTask {
    final BigGroupListActivity activity;
    private final String keyword;

    FilterBuddyTask(BigGroupListActivity bigGroupListActivity, String keyword) {
        this.activity = bigGroupListActivity;
        this.keyword = keyword;
    }

    protected ArrayList<BuddyEntry> filterGroups(Void... voidArr) {
        ArrayList<BuddyEntry> arrayList = new ArrayList();
        // A null or empty keyword returns an empty list, so the results stay cleared.
        if (!TextUtils.isEmpty(this.keyword)) {
            if (this.activity.allGroups.size() > 0) {
                for (BuddyEntry buddyEntry : this.activity.allGroups) {
                    // A case-sensitive substring match; a null nickname would throw here.
                    if (buddyEntry.nickname.contains(this.keyword)) {
                        arrayList.add(buddyEntry);
                    }
                }
            }
        }
        return arrayList;
    }

    protected void onFiltered(ArrayList<BuddyEntry> arrayList) {
        super.onPostExecute(arrayList);
        // With no matches the adapter is not notified again; onPreExecute already showed the
        // cleared state.
        if (arrayList != null && arrayList.size() > 0) {
            this.activity.searchResults.addAll(arrayList);
            this.activity.adapter.notifyDataSetChanged();
        }
    }

    protected Object doInBackground(Object[] objArr) {
        return filterGroups((Void[]) objArr);
    }

    protected void onPostExecute(Object result) {
        onFiltered((ArrayList) result);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        this.activity.searchResults.clear();
        this.activity.adapter.notifyDataSetChanged();
    }
}
