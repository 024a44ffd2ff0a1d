/*
 * Asks the server, off the UI thread, to create the relay channel for the call, then drops the
 * call on the UI thread if that request failed. The session id is captured at construction, so a
 * failure arriving for a session that is no longer valid is ignored. doInBackground and
 * onPostExecute only cast and forward to requestChannel and onRequestResult.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.account.XiaoMiAccount;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.VoipSessionManager;
import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel_mface.R;

class RequestRelayChannelTask extends AsyncTask {

    private final String channelId;
    final AudioCallActivity activity;

    RequestRelayChannelTask(AudioCallActivity callActivity) {
        activity = callActivity;
        // Captured now rather than at completion, so onRequestResult checks the session this
        // request was made for.
        channelId = activity.dataModel.sessionId;
    }

    protected Boolean requestChannel(Void params[]) {
        // Refreshes the data model before reading publicIp and sessionId so the request uses
        // current values.
        if (!activity.dataModel.isPublicIpValid()) {
            activity.dataModel.fetchPublicIp();
        }
        // Sends the account id, the buddy's JID node, the public IP, the call parameters, the
        // session id and the pendingReset flag. The boolean from createVoipChannel becomes the
        // task result delivered to onPostExecute.
        return Boolean.valueOf(VoipSessionManager.createVoipChannel(activity.context, XiaoMiAccount.getInstance(activity.context).getAccountId(), JIDUtils.getNode(activity.buddyEntry.accountId), activity.dataModel.publicIp, activity.callParams, activity.dataModel.sessionId, activity.dataModel.pendingReset));
    }

    @Override
    protected Object doInBackground(Object params[]) {
        return requestChannel((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onRequestResult((Boolean)result);
    }

    protected void onRequestResult(Boolean success) {
        // A failure is acted on only while the call is still running and the captured session is
        // still valid. Success, or either of those checks failing, ends quietly with no toast.
        if (success.booleanValue() || activity.callEnded || !AudioCallUtils.isSessionValid(channelId)) {
            return;
        } else {
            MyLog.error("VOIP: Failed to request the channel from media relay manager!");
            Toast.makeText(activity.context, activity.context.getString(R.string.phone_connect_relay_mananger_failed), Toast.LENGTH_SHORT).show();
            activity.dropCall();
            return;
        }
    }
}
