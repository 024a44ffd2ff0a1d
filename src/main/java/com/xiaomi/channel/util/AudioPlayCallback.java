/*
 * Transfer listener for a wall audio attachment. It redraws the attachment layout on the UI thread
 * when the transfer starts and when it completes. When a local path arrives, it queues and starts
 * playback through the shared PlaybackManager. The context must be an Activity because the UI work
 * goes through runOnUiThread.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.ui.PersonalWallListActivity;
import com.xiaomi.channel.ui.WallAudioPlayLayout;
import com.xiaomi.channel.ui.WallListActivity;
import com.xiaomi.channel.voice.PlaybackManager;

final class AudioPlayCallback implements TransferListener {

	final Context context;
	final WallAudioPlayLayout layout;
	final Attachment attachment;
	final int position;
	final HandlerObserver audioListener;

	AudioPlayCallback(Context context, WallAudioPlayLayout layout, Attachment attachment, int position, HandlerObserver audioListener) {
		this.context = context;
		this.layout = layout;
		this.attachment = attachment;
		this.position = position;
		this.audioListener = audioListener;
	}

	@Override
	public void onStart2() {
		((Activity) context).runOnUiThread(new StartAudioPlayRunnable(this));
	}

	@Override
	public void onMessage(String path) {
		final PlaybackManager manager = PlaybackManager.getInstance(context);
		boolean shouldPlay = true;
		// A position of 0 ties playback to the wall list screen being resumed, and 1 ties it to
		// the personal wall list. Any other value always plays.
		if (position == 0) {
			shouldPlay = WallListActivity.isActivityResumed();
		} else if (position == 1) {
			shouldPlay = PersonalWallListActivity.isResumedState();
		}
		// Nothing is queued while another clip is playing, so an arriving file never interrupts
		// current playback.
		if (shouldPlay && !manager.isPlaying()) {
			manager.addOrUpdateRequest(0, attachment.attachmentId, MediaTypes.getMediaType(attachment.url), path, null, audioListener, false);
			manager.playNext();
		}
	}

	@Override
	public void onProgress(long current, long total) {
	}

	@Override
	public void onComplete() {
		((Activity) context).runOnUiThread(new RetryAudioPlayRunnable(this));
	}
}
