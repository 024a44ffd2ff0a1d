/*
 * Asks VoipSessionManager for the user list of the group's VoIP session.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;

import com.xiaomi.channel.sync.VoipSessionManager;

class RelayQueryTask extends AsyncTask<Void, Void, Boolean> {
    RelayQueryTask(final MucComposeMessageActivity owner){
        activity = owner;
    }

    final MucComposeMessageActivity activity;

    protected Boolean queryRelay(final Void... constructors) {
        // The group account and session id are read when the background work starts, and the
        // Boolean result is not handled further here.
        return VoipSessionManager.requestGroupUserList(
                activity.context, activity.groupBuddy.accountId, activity.voipDataModel.sessionId);
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        return queryRelay(params);
    }

}
