/*
 * Handles the audio-record entry of the OpenAppDialog: it always dismisses the dialog, then starts
 * voice recording on the activity, unless its voiceRecorder is already recording.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.widget.Toast;

import com.xiaomi.channel.openApp.OpenAppDialog;
import com.xiaomi.channel_mface.R;

class AudioRecordClickListener implements android.view.View.OnClickListener {
	final OpenAppDialog dialog;
	final MucComposeMessageActivity activity;
	AudioRecordClickListener(final MucComposeMessageActivity activity, final OpenAppDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(android.view.View v) {
        dialog.dismiss();

        if (activity.voiceRecorder.isRecording()) {
            // In that case it only shows a toast; a duration of 0 equals Toast.LENGTH_SHORT.
            Toast.makeText(activity.context, activity.context.getText(R.string.voip_no_audio_record), 0).show();
        } else {
            activity.startVoiceRecording();
        }
	}
}
