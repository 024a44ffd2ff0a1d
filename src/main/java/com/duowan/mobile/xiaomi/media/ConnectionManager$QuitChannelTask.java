package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.utils.MediaLog;

import java.util.Iterator;

class ConnectionManager$QuitChannelTask
    implements Runnable
{

    /**
     * Stops the check loop, disconnects and forgets every connector, cancels the standby probe,
     * and stops every player.
     */
    public void run()
    {
        MediaLog.logDebug(this, (new StringBuilder()).append("INFO: ").append(manager.mIndex).append(" Quit Channel, clear all tasks").toString());
        // Removed first so the check cannot post new join tasks while connectors are being
        // cleared.
        manager.mHandler.removeCallbacks(manager.mConnectionCheckTask);
        manager.mP2pPingCount.set(0);
        synchronized(manager.mConnectors)
        {
            for(Iterator iterator = manager.mConnectors.keySet().iterator(); iterator.hasNext();)
            {
                IPInfo mc = (IPInfo)iterator.next();
                manager.mConnectors.get(mc).disconnect();
            }

            manager.mConnectors.clear();
        }
        if(manager.slaveConnector != null)
        {
            manager.slaveConnector.stopCheckTask();
            manager.slaveConnector = null;
        }
        manager.clearAllPlayer();
    }

    final ConnectionManager manager;

    ConnectionManager$QuitChannelTask(ConnectionManager manager)
    {
        this.manager = manager;
    }
}
