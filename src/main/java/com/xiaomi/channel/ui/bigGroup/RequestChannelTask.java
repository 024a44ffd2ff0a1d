/*
 * Requests a group voice channel from the media relay manager and leaves VoIP if that request
 * fails. The background step makes sure a public IP is known and then sends the join request. The
 * UI-thread step reports the failure only if the same session is still live.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.VoipSessionManager;
import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel_mface.R;

class RequestChannelTask extends AsyncTask<Void, Void, Boolean> {

    RequestChannelTask(final MucComposeMessageActivity activity) {
        this.activity = activity;
        // The session id is captured at construction so the result can be matched against the
        // session that asked for it.
        this.sessionKey = activity.voipDataModel.sessionId;
    }


    final MucComposeMessageActivity activity;
    private final String sessionKey;

    protected Boolean runRequest(final Void... constructors) {
        // A public IP is fetched only when the model's current one is not valid.
        if (!activity.voipDataModel.isPublicIpValid()) {
            activity.voipDataModel.fetchPublicIp();
        }
        return VoipSessionManager.requestJoinGroupChannel(activity.context, XiaoMiJID.getInstance(
                activity.context).getUserId(), activity.groupBuddy.accountId, activity.voipDataModel.publicIp,
                activity.voipDataModel.sessionId);
    }

    protected void onRequestResult(final Boolean ret) {
        // All three must hold before the toast is shown and quitVoip runs: the activity is not
        // destroyed, the captured session is still valid, and the request returned false.
        if (!activity.destroyed && AudioCallUtils.isSessionValid(sessionKey)
                && !ret) {
            MyLog.error("GVOIP: Failed to request the channel from media relay manager!");
            Toast.makeText(activity.context,
                    activity.context.getString(R.string.phone_connect_relay_mananger_failed),
                    Toast.LENGTH_SHORT).show();

            activity.quitVoip();
        }
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        return runRequest(params);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        onRequestResult(result);
    }
}
