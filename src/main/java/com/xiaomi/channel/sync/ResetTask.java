/*
 * Background reset of sync state. It sets the relation, global-user and subscription timestamps
 * back to 0, clears the robots-added preference, and then resyncs groups, subscriptions and all
 * contacts through the callback. onResetComplete is an empty hook that receives the result on the
 * UI thread.
 */
package com.xiaomi.channel.sync;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

public class ResetTask extends AsyncTask<Void, Void, Boolean> {
    protected ProgressCallback callback;
    protected Activity activity;

    public ResetTask(Activity activity, ProgressCallback callback) {
        if (activity == null)
            throw new IllegalArgumentException();
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
    }

    protected void onResetComplete(Boolean result) {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResetComplete(result);
    }

    protected Boolean resetAll(Void... params) {
        // The reset methods write 0 directly, because the setters ignore values that are not
        // larger than the stored one.
        SyncManager.resetRelationTime(activity);
        SyncManager.resetGlobalUserTime(activity);
        SyncManager.resetSubscriptionTime(activity);
        // commit writes synchronously, which is acceptable here because this runs on the
        // background thread.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_robots_added", false).commit();
        GroupManager.getInstance(activity).syncGroups();
        SubscriptionUtils.refreshSubscriptions(activity);
        BuddySyncer.syncAllContacts(activity, callback, false, true);
        return true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return resetAll(params);
    }
}
