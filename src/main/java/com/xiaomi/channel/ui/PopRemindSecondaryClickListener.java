/*
 * Does the same as PopRemindPrimaryClickListener. In mode 0 it reloads the attachment by audioId
 * into the sound layout, then always lets the layout operate on it with the activity's audio
 * player.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.view.View;

import com.xiaomi.channel.providers.WifiMessage;

class PopRemindSecondaryClickListener implements View.OnClickListener {
    final PopRemindActivity activity;

    PopRemindSecondaryClickListener(PopRemindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (PopRemindActivity.currentRemind.mode == 0) {
            activity.attachment = WifiMessage$Sms.getAttachmentById(activity.audioId, activity);
            activity.soundPlayLayout.setAttachment(activity.attachment);
        }
        activity.soundPlayLayout.operateOnAttachment(0L, activity.audioPlayer, null, false);
    }
}
