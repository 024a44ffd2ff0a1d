/*
 * Starts speech recognition from the attachment dialog unless a VoIP call is in progress. During a
 * call it shows the voip_no_audio_record toast instead. The dialog is dismissed either way.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel_mface.R;

class VoipAudioClickListener implements View.OnClickListener {
    final ComposeMessageActivity activity;
    final OpenAppDialog dialog;

    VoipAudioClickListener(ComposeMessageActivity activity, OpenAppDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
        if (this.activity.voipDataModel.isInCall())
            Toast.makeText(this.activity.appContext,
                    this.activity.appContext.getText(R.string.voip_no_audio_record),
                    Toast.LENGTH_SHORT).show();
        else
            this.activity.startSpeechRecognition();
    }
}
