/*
 * Reacts to AudioPlayEvent messages on the adapter's handler, which the adapter wraps in the
 * HandlerObserver it passes to PlaybackManager with each request. State 0 shows an error toast,
 * and state 0 or 3 advances a non-empty queue. Every such event redraws the list, and messages
 * carrying any other object are ignored.
 */
package com.xiaomi.channel.ppl;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

class ComposeMessageHandler extends Handler{
	final PPLComposeAdapter adapter;
	
	ComposeMessageHandler( PPLComposeAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Object obj = msg.obj;
		if(obj instanceof AudioPlayEvent){
			AudioPlayEvent audioPlayEvent = (AudioPlayEvent) obj;
            if (audioPlayEvent.state == 0) {
                Toast.makeText(adapter.activity, R.string.play_error, Toast.LENGTH_SHORT).show();
            }
            if(PlaybackManager.getInstance(adapter.activity).isPlaying()){
            	
            }
            // playNext runs only when requests are queued; other states leave the queue alone.
            if ((audioPlayEvent.state == 0 
            		|| audioPlayEvent.state == 3)
            		&& PlaybackManager.getInstance(adapter.activity).hasQueuedRequests()) {
                PlaybackManager.getInstance(adapter.activity).playNext();
            }
            // The adapter's notifyDataSetChanged also empties its item cache, so rows are rebuilt
            // from the cursor.
            adapter.notifyDataSetChanged();
		}
	}
}
