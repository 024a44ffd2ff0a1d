/*
 * On click, in mode 0 it first reloads the attachment by the activity's audioId and gives it to
 * the sound layout. In every mode it then asks the layout to operate on its attachment with the
 * activity's audio player.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.view.View;

import com.xiaomi.channel.providers.WifiMessage;

class PopRemindPrimaryClickListener implements View.OnClickListener {
    final PopRemindActivity activity;

    PopRemindPrimaryClickListener(PopRemindActivity activity) {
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
