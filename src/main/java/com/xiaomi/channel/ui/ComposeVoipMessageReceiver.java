/*
 * Handles VoIP broadcasts for the compose screen, where the voip_msg_type extra picks the branch
 * and the voip_msg extra is the payload. Conversation info goes to a static handler on the
 * activity. Group and user-list updates change the activity's voipDataModel and then redraw the
 * group VoIP view. An unknown type is ignored.
 */
package com.xiaomi.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.util.AudioCallUtils;
import com.xiaomi.channel.util.SmsUtils;
import com.xiaomi.channel_mface.R;

/**
 * Sends VoIP broadcasts to the compose screen by type.
 */
class ComposeVoipMessageReceiver extends BroadcastReceiver {
	final ComposeMessageActivity activity;
	
	ComposeVoipMessageReceiver(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("voip_msg");
        String type = intent.getStringExtra("voip_msg_type");

        // The type is assumed non-null; a missing type would throw.
        if (type.equals("cinfo")) {
            // The handler is static and takes the activity explicitly; msg is null if the
            // broadcast had no voip_msg extra.
            ComposeMessageActivity.handleConversationInfo(activity, msg);
        } else if (type.equals("group")) {
            // The model is updated before the redraw, so the view reads the new member list.
            activity.voipDataModel.updateGroupMembers(msg);
            activity.refreshGroupVoipView();
        } else if (type.equals("lsusers")) {
            // The return value is ignored.
            AudioCallUtils.isValidResponse(msg);
            
            // The speakerEnabled flag is used once per call; the notice is sent only if one member
            // or none remains.
            if (activity.voipDataModel.speakerEnabled) {
                activity.voipDataModel.speakerEnabled = false;
                if (activity.voipDataModel.groupMembers.size() <= 1) {
                    SmsUtils.sendChatMessage(activity.appContext.getString(R.string.gvoip_toggle_voip_mode),
                                     0, activity.voipDataModel.callStartTime, true, activity.appContext);
                }
            }
            
            // The view is redrawn for lsusers whether or not the notice was sent.
            activity.refreshGroupVoipView();
        } else if (type.equals("lsgroup")) {
            activity.refreshGroupVoipView();
        }

    }
}
