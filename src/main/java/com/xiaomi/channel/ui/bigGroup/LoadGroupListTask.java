/*
 * Syncs the user's managed groups from the server into the local buddy store, then refreshes the
 * big-group list. In the background it fetches the groups, deletes local extended-type groups the
 * server did not return and bulk-inserts the server entries. On the main thread it removes the
 * loading footer, cancels the optional progress dialog and records the fetch time; only when
 * groups came back does it reload the list and the empty view.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

class LoadGroupListTask extends AsyncTask {
    final BigGroupListActivity activity;
    /**
     * Set only when showProgress is true; otherwise it stays null.
     */
    private Dialog progressDialog;
    private boolean showProgress = false;

    public LoadGroupListTask(BigGroupListActivity bigGroupListActivity, boolean showProgress) {
        this.activity = bigGroupListActivity;
        this.showProgress = showProgress;
    }

    protected List<BuddyEntry> loadGroups(Void... voidArr) {
        try {
            String userId = XiaoMiJID.getInstance(this.activity).getUserId();
            List<BuddyEntry> serverGroups = this.activity.getGroupLoader().loadManagedBuddies(userId, 0, 50);
            // Nothing is stored when the server returns null or no groups, or when allGroups is
            // null; null is then returned and the list is not reloaded.
            if (serverGroups != null && serverGroups.size() > 0 && this.activity.allGroups != null) {
                int size = this.activity.allGroups.size();
                List serverAccounts = new ArrayList();
                for (BuddyEntry buddyEntry : serverGroups) {
                    // Duplicate account IDs are skipped, so each server account appears once.
                    if (!serverAccounts.contains(buddyEntry.accountId)) {
                        serverAccounts.add(buddyEntry.accountId);
                    }
                }
                // local extended groups that the server no longer returns get deleted
                List staleAccounts = new ArrayList();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        BuddyEntry group = (BuddyEntry) this.activity.allGroups.get(i);
                        // Example: local groups A and B of extended type and C of another type,
                        // with server result [A], mark only B as stale; C is kept because it is
                        // not extended.
                        if (group != null && !serverAccounts.contains(group.accountId) && group.isExtendedType()) {
                            staleAccounts.add(group.accountId);
                        }
                    }
                }
                if (staleAccounts.size() > 0) {
                    WifiMessage$Buddy.deleteByAccountNames(this.activity, staleAccounts);
                }
                WifiMessage$Buddy.bulkInsertEntries(this.activity, serverGroups, false);
                return serverGroups;
            }
        } catch (Exception e) {
            // Any failure is logged and falls through to return null.
            MyLog.logException(e);
        }
        return null;
    }

    protected void onGroupsLoaded(List<BuddyEntry> list) {
        super.onPostExecute(list);
        this.activity.footerView.setVisibility(8);
        this.activity.getListView().removeFooterView(this.activity.footerView);
        // Cancels only a dialog that exists and is showing while the activity is not finishing.
        if (!(this.progressDialog == null || !this.progressDialog.isShowing() || this.activity.isFinishing())) {
            this.progressDialog.cancel();
        }
        // The fetch time is saved even when loading failed or returned nothing.
        PreferenceUtils.putLong2(this.activity, "last_get_big_group_list_time", System.currentTimeMillis());
        if (list != null) {
            this.activity.reloadGroups();
            this.activity.updateEmptyView();
        }
    }

    protected Object doInBackground(Object[] objArr) {
        return loadGroups((Void[]) objArr);
    }

    protected void onPostExecute(Object result) {
        onGroupsLoaded((List) result);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (this.showProgress) {
            // Shown before the background step starts, with no title.
            this.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getResources().getString(R.string.group_list_updating));
        }
    }
}
