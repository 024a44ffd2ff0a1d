/*
 * Handles VoIP broadcasts by dispatching on the voip_msg_type extra. "cinfo" passes the message to
 * onNewChannelResponse, and "group" merges members. "lsusers" replaces members, and "lsgroup" only
 * redraws. Any other type does nothing.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel.util.SmsUtils;
import com.xiaomi.channel_mface.R;

class VoipMessageReceiver extends BroadcastReceiver {
    VoipMessageReceiver(final MucComposeMessageActivity activity) {
        this.activity = activity;
    }

    final MucComposeMessageActivity activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String msg = intent.getStringExtra("voip_msg");
        final String msgType = intent.getStringExtra("voip_msg_type");
        if (msgType.equals("cinfo")) {
            activity.onNewChannelResponse(msg);
        } else if (msgType.equals("group")) {
            activity.voipDataModel.updateGroupMembers(msg);
            activity.updateVoipViews();
        } else if (msgType.equals("lsusers")) {
            activity.voipDataModel.setGroupMembers(msg);
            // speakerEnabled is cleared the first time a member list arrives.
            if (activity.voipDataModel.speakerEnabled) {
                activity.voipDataModel.speakerEnabled = false;
                // A local tip is added only when the list has at most one member, using the call
                // start time.
                if (activity.voipDataModel.groupMembers.size() <= 1) {
                    SmsUtils.insertLocalTip(activity.context.getString(R.string.gvoip_toggle_voip_mode)
                            , 0L, activity.voipDataModel.callStartTime, true, activity.context);
                }
            }
            activity.updateVoipViews();
        } else if (msgType.equals("lsgroup")) {
            activity.updateVoipViews();
        }

    }
}
