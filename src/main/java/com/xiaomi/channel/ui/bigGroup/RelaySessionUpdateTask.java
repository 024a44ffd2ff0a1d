/*
 * Removes the current relay session in the background, choosing the group removal call when the
 * peer is special.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.data.VoipYYRelaySessionEntity;
import com.xiaomi.channel.sync.VoipSessionManager;

class RelaySessionUpdateTask extends AsyncTask<Void, Void, Boolean> {
    RelaySessionUpdateTask(final MucComposeMessageActivity owner){
        activity = owner;
        // The session is taken with copy() when the task is built, or null if none exists, so the
        // removal uses the state at creation time even if the model changes meanwhile.
        relaySession = activity.voipDataModel.relaySession != null ? activity.voipDataModel.relaySession.copy() :
        null;
    }

    final MucComposeMessageActivity activity;
    private final VoipYYRelaySessionEntity relaySession;

    protected Boolean updateRelay(final Void... constructors) {
        // Peers that are not special use removeVoipSession; special peers use
        // removeGroupVoipSession, which also gets the peer id.
        if (!activity.voipDataModel.isPeerSpecial()) {
            VoipSessionManager.removeVoipSession(activity.context, relaySession,
                XiaoMiJID.getInstance(activity.context).getUserId());
        } else {
            VoipSessionManager.removeGroupVoipSession(activity.context, relaySession,
                XiaoMiJID.getInstance(activity.context).getUserId(), activity.voipDataModel.peerId);
        }
        // True is returned regardless of what either call did.
        return true;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        return updateRelay(params);
    }
}
