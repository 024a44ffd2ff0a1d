/*
 * Removes the current VoIP relay session on a background thread. It picks the one-to-one or group
 * removal call from the peer type and passes the user id from the account's jid. The relay session
 * is taken through copy() in the constructor, before execute runs, and is null when the model
 * holds none.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.data.VoipYYRelaySessionEntity;
import com.xiaomi.channel.sync.VoipSessionManager;

class RelaySessionTask extends AsyncTask<Void, Void, Boolean> {
    final ComposeMessageActivity activity;

    private final VoipYYRelaySessionEntity relaySession;

    RelaySessionTask(ComposeMessageActivity activity) {
        this.activity = activity;
        relaySession = (this.activity.voipDataModel.relaySession != null ? this.activity.voipDataModel.relaySession
                .copy() : null);
    }

    protected Boolean doInBackground(Void... params) {
        // A group (special) peer marks a group call. Otherwise the one-to-one session is removed.
        if (!this.activity.voipDataModel.isPeerSpecial()) {
            String accountId = XiaoMiAccount.getJid(this.activity.appContext).getUserId();
            VoipSessionManager.removeVoipSession(this.activity.appContext, relaySession, accountId);
        } else {
            String accountId = XiaoMiAccount.getJid(this.activity.appContext).getUserId();
            VoipSessionManager.removeGroupVoipSession(this.activity.appContext, relaySession,
                    accountId,
                    this.activity.voipDataModel.peerId);
        }
        // Both paths return true; the removal calls' outcome does not change the result.
        return Boolean.valueOf(true);
    }

}
