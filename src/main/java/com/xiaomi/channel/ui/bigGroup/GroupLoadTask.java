/*
 * Fetches the group entry in the background and stores it on the activity. It creates the
 * activity's BigGroupApi on first use, looks up the current user id, and then saves the result to
 * preferences. Finally it marks the group info as updated.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.sync.BigGroupApi;

class GroupLoadTask extends AsyncTask<Void, Void, Void> {
    GroupLoadTask(final MucComposeMessageActivity owner){
        activity = owner;
    }

    final MucComposeMessageActivity activity;

    protected Void loadGroup(final Void... constructors) {
        // The api is created lazily and kept on the activity, so later loads reuse it.
        if (activity.bigGroupApi == null) {
            activity.bigGroupApi = new BigGroupApi(activity.context);
        }
        final String account = XiaoMiAccount.getInstance(activity.context).getUserId();

        // The fetched entry overwrites activity.groupBuddy from the worker thread, and no
        // onPostExecute follows.
        activity.groupBuddy = activity.bigGroupApi.fetchGroupEntry(activity.groupId, account, activity.bigGroupInfo);

        activity.setPrefObject(activity.groupBuddy);
        GroupSettingActivity.markGroupInfoUpdated(activity.context, activity.groupId);

        return null;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        return loadGroup(params);
    }

}
