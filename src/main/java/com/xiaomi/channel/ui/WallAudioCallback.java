/*
 * Transfer listener for one wall audio attachment. On start and on completion it posts
 * WallAudioPlayRunnable or WallAudioStopRunnable to the UI thread to redraw the attachment. When a
 * message string arrives, it queues that string with the playback manager as part of a request for
 * this attachment and starts playback. The runnables read the layout and attachment back through
 * this object.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.voice.PlaybackManager;

class WallAudioCallback implements TransferListener {

	final WallDetailActivity activity;
	final Context context;
	final WallAudioPlayLayout layout;
	final Attachment attachment;
	final HandlerObserver player;
	
	WallAudioCallback(WallDetailActivity activity, 
			Context context, WallAudioPlayLayout layout, 
			Attachment attachment, HandlerObserver player) {
		this.activity = activity;
		this.context = context;
		this.layout = layout;
		this.attachment = attachment;
		this.player = player;
	}
	
	/**
	 * The stored context must be an Activity, because it is cast to reach runOnUiThread.
	 */
	@Override
    public void onStart2() {
        ((Activity)context).runOnUiThread(new WallAudioPlayRunnable(this));
    }
    
    @Override
    public void onProgress(long received, long total) {
    	
    }
    
    @Override
    public void onMessage(String message) {
    	PlaybackManager playbackMgr = PlaybackManager.getInstance(context);
        // A request is queued only while the detail screen is resumed and nothing else is playing.
        // A message that arrives after leaving the screen, or during other playback, is dropped.
        if (WallDetailActivity.resumed && !playbackMgr.isPlaying()) {
            playbackMgr.addOrUpdateRequest(0L, 
            		attachment.attachmentId, 
            		MediaTypes.getMediaType(attachment.url), 
            		message, 
            		null, 
            		player, false);
            // playNext is called right after queuing, so playback can begin at once.
            playbackMgr.playNext();
        }
    }
    
    @Override
    public void onComplete() {
        ((Activity)context).runOnUiThread(new WallAudioStopRunnable(this));
    }
}
