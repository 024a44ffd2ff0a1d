/*
 * Reacts to audio playback events posted to the reminder screen and ignores any other message
 * object.
 */
package com.xiaomi.channel.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel_mface.R;

class ShowRemindHandler extends Handler {
	final ShowRemindActivity activity;

	ShowRemindHandler(ShowRemindActivity showremindActivity) {
		super();
		this.activity = showremindActivity;
	}

	@Override
	public void handleMessage(Message message) {
		Object o = message.obj;
		if (o instanceof AudioPlayEvent) {
			AudioPlayEvent event = (AudioPlayEvent) o;
			// State 0 shows a play error; states 0 and 3 stop audio still playing, and every event
			// refreshes the list.
			if (event.state == 0) {
				Toast.makeText(this.activity.context, R.string.play_error, 0).show();
			}
			if ((event.state == 0 || event.state == 3) && this.activity.isAudioPlaying()) {
				this.activity.stopAudio();
			}
			this.activity.remindAdapter.notifyDataSetChanged();
		}
	}
}
