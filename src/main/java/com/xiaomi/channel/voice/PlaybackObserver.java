/*
 * Relays playback events for one queued request. Each update goes first to the request's own
 * listener, and then any AudioPlayEvent becomes the manager's status. States 0 and 3 also remove
 * the proximity listener.
 */
package com.xiaomi.channel.voice;

import android.os.Handler;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.audio.HandlerObserver;

import java.util.Observable;

class PlaybackObserver extends HandlerObserver {
    final PlaybackManager manager;
    final PlaybackRequest request;

    PlaybackObserver(PlaybackManager playbackmanager, Handler handler, PlaybackRequest playbackrequest) {
        super(handler);
        manager = playbackmanager;
        request = playbackrequest;
    }

    @Override
    public void update(Observable observable, Object obj)
    {
        if(request.listener != null)
            request.listener.update(observable, obj);
        if(obj instanceof AudioPlayEvent)
        {
            AudioPlayEvent audioplayevent = (AudioPlayEvent)obj;
            // Goes through getInstance, which returns the same singleton as manager once that
            // exists.
            PlaybackManager.getInstance(manager.context).setStatus(audioplayevent);
            if (audioplayevent.state == 0 || audioplayevent.state == 3) {
                PlaybackManager.getInstance(manager.context).unregisterProximitySensor();
            }
        }
    }
}
