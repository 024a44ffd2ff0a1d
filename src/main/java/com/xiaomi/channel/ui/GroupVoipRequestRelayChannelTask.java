/*
 * Runs the channel request off the UI thread and reports the outcome back on it. doInBackground
 * makes sure a public ip is held, then asks VoipSessionManager to join the group channel with the
 * current account, the buddy's account, that ip and the session id. onPostExecute acts only on a
 * false result: it shows a toast and drops the call.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.VoipSessionManager;
import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel_mface.R;

/**
 * Asks the media relay for a group channel in the background and drops the call if that fails.
 */
class GroupVoipRequestRelayChannelTask extends
        AsyncTask<Void, Void, Boolean> {
    final ComposeMessageActivity activity;

    private final String channelKey;

    GroupVoipRequestRelayChannelTask(ComposeMessageActivity component) {
        activity = component;
        // Captured at construction so onPostExecute can tell whether the session it started for is
        // still the current one.
        channelKey = this.activity.voipDataModel.sessionId;
    }

    protected Boolean doInBackground(Void... params) {
        // The public ip is fetched only when the one held is not valid, so repeated runs do not
        // ask twice.
        if (!this.activity.voipDataModel.isPublicIpValid()) {
            this.activity.voipDataModel.fetchPublicIp();
        }
        // The current user's id comes from the account JID looked up with the app context.
        String accountId = XiaoMiAccount.getJid(this.activity.appContext).getUserId();
        // The result of requestJoinGroupChannel is returned as it is; a true result leads to no
        // action in onPostExecute.
        return VoipSessionManager.requestJoinGroupChannel(this.activity.appContext,
                accountId, this.activity.buddyEntry.accountId, this.activity.voipDataModel.publicIp,
                this.activity.voipDataModel.sessionId);
    }

    protected void onPostExecute(Boolean result) {
        // A failure is reported only while the activity is alive and the captured session is still
        // valid. A stale result for an ended session is ignored.
        if ((!this.activity.finished) && AudioCallUtils.isSessionValid(this.channelKey)
                && (!result)) {
            MyLog.d("GVOIP: Failed to request the channel from media relay manager!");
            Toast.makeText(this.activity.appContext,
                    this.activity.appContext.getString(R.string.phone_connect_relay_mananger_failed),
                    Toast.LENGTH_SHORT).show();
            // The toast is shown before the call is dropped, and both run on the UI thread, where
            // onPostExecute is called.
            this.activity.dropGroupVoipCall();
        }
    }

}
