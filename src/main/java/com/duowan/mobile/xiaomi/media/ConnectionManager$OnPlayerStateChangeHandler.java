package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.SdkConfig;

class ConnectionManager$OnPlayerStateChangeHandler
    implements StateListener
{

    /**
     * Event 9 means the player is released, event 10 means it is muted, and event 11 means it is
     * unmuted. The speaker list is resent after each one.
     */
    public void stateChange(int uid, int Event)
    {
        if(Event == 9)
        {
            synchronized(manager.mPlayers)
            {
                AudioPlayer p = manager.mPlayers.get(uid);
                if(p != null)
                {
                    MediaLog.logDebug(this, (new StringBuilder()).append("release player ").append(uid).toString());
                    p.release();
                }
                // Removal is guarded by containsKey, so repeated release events are harmless.
                if(manager.mPlayers.containsKey(uid))
                {
                    manager.mPlayers.remove(Integer.valueOf(uid));
                    manager.mSpeakers.remove(Integer.valueOf(uid));
                    if(SdkConfig.getInstance().isDefaultEnabled());
                }
                manager.sendSpeakerList();
            }
        } else
        if(Event == 10)
            synchronized(manager.mSpeakers)
            {
                manager.mSpeakers.remove(Integer.valueOf(uid));
                MediaLog.logDebug(this, (new StringBuilder()).append("mute uid:").append(uid).toString());
                manager.sendSpeakerList();
            }
        else
        if(Event == 11)
            synchronized(manager.mSpeakers)
            {
                manager.mSpeakers.add(Integer.valueOf(uid));
                MediaLog.logDebug(this, (new StringBuilder()).append("un-mute uid:").append(uid).toString());
                manager.sendSpeakerList();
            }
    }

    final ConnectionManager manager;

    ConnectionManager$OnPlayerStateChangeHandler(ConnectionManager manager)
    {
        this.manager = manager;
    }
}
