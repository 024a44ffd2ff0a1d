/*
 * On a background thread, asks the VoIP session manager for the user list of the current buddy's
 * group session, using the session id held in the activity's voipDataModel. doInBackground returns
 * the manager's Boolean unchanged.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel.sync.VoipSessionManager;

class ChannelLookupTask extends
        AsyncTask<Void, Void, Boolean> {
    final ComposeMessageActivity activity;

    ChannelLookupTask(ComposeMessageActivity component) {
        activity = component;
    }

    protected Boolean doInBackground(Void... params) {
        return VoipSessionManager.requestGroupUserList(activity.appContext,
                activity.buddyEntry.accountId,
                activity.voipDataModel.sessionId);
    }
}
