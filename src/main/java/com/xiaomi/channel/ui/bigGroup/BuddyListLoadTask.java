/*
 * Loads the activity's group list in the background from BuddyCache and hands it to the activity's
 * screen. onPreExecute shows a loading footer, doInBackground collects and sorts the entries off
 * the main thread, and onPostExecute replaces allGroups with the result, updates the count hint
 * and the list, and restores the footer.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;
import android.view.View;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class BuddyListLoadTask extends AsyncTask<Void, Void, List<BuddyEntry>> {

    final BigGroupListActivity activity;

    BuddyListLoadTask(BigGroupListActivity activity) {
        super();
        this.activity = activity;
    }

    protected List<BuddyEntry> doInBackground(Void... params) {
        // Only entries whose type is one of these two values are collected.
        Set<Integer> types = new HashSet<Integer>();
        types.add(8);
        types.add(18);
        BuddyCache.initialize(this.activity);
        ArrayList groups = BuddyCache.getEntriesByTypes(activity, types);
        Collections.sort(groups, activity.groupComparator);
        return groups;
    }

    protected void onPostExecute(List<BuddyEntry> groups) {
        super.onPostExecute(groups);
        // Clearing before addAll makes each load replace the list rather than add to it, so
        // repeated refreshes never duplicate groups.
        activity.allGroups.clear();
        activity.allGroups.addAll(groups);
        this.activity.searchEdit.setHint(String.format(activity.getString(R.string.group_list_group_num), Integer.valueOf(activity.allGroups.size())));
        this.activity.adapter.notifyDataSetChanged();
        activity.updateEmptyView();
        this.activity.footerText.setText(this.activity.getResources().getString(R.string.refresh));
        this.activity.footerProgress.setVisibility(8);
    }

    @Override
    protected void onPreExecute() {
        // When progress is already visible, the footer is left as it is.
        if (this.activity.footerProgress.getVisibility() != View.VISIBLE) {
            this.activity.footerText.setText(this.activity.getResources().getString(R.string.group_member_list_loading));
            this.activity.footerProgress.setVisibility(View.VISIBLE);
        }
    }
}
