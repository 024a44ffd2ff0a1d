package com.xiaomi.channel.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel_mface.R;

/**
 * Handler for PopListAdapter that acts only on messages whose obj is an AudioPlayEvent. State 0
 * shows a play-error toast, and every such event refreshes the adapter.
 */
class PopListHandler extends Handler {
    final PopListAdapter adapter;

    PopListHandler(PopListAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void handleMessage(Message message) {
        Object msg = message.obj;
        if(msg instanceof AudioPlayEvent) {
            int status = ((AudioPlayEvent) msg).state;
            if(status == 0)
                Toast.makeText(this.adapter.context, R.string.play_error, Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
        }
    }
    
}
