package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.SdkConfig;

import java.util.Iterator;

/**
 * Runs every second while connected and adds connectors until their count matches
 * mConnectorNumber. It also counts seconds without a peer ping.
 */
class ConnectionManager$ConnectionCheckTask
    implements Runnable
{

    public void run()
    {
        try
        {
            synchronized(manager.mConnectors)
            {
                int connectorSize = manager.mConnectors.size();
                if(connectorSize != manager.mConnectorNumber)
                    if(connectorSize < manager.mConnectorNumber)
                    {
                        if(manager.mConnectorNumber == 1)
                        {
                            MediaLog.logVerbose(this, "Add JoinChannel task");
                            manager.mHandler.post(manager.mJoinChannelTask);
                            // Queued after the join, so the single connector usually exists by the
                            // time the slave check runs.
                            manager.mHandler.post(manager.mCheckSlaveTask);
                        } else
                        if(manager.mConnectorNumber == 2)
                            if(connectorSize == 0 && manager.mServerAddressList.size() > 1)
                            {
                                MediaLog.logVerbose(this, "Add sync join Channel task");
                                manager.mHandler.post(manager.mJoinChannelTask);
                                // Two connectors are used, one on TCP and one without, each to a
                                // different address.
                                manager.mHandler.post(manager.mJoinChannelNoTcpTask);
                            } else
                            if(connectorSize == 1 && manager.mServerAddressList.size() > 1)
                            {
                                Iterator iterator = manager.mConnectors.keySet().iterator();
                                while(iterator.hasNext()) 
                                {
                                    IPInfo connectedAddr = (IPInfo)iterator.next();
                                    // The missing connector is created with the opposite transport
                                    // of the one that remains.
                                    if(manager.mConnectors.get(connectedAddr).connectTcp)
                                    {
                                        MediaLog.logVerbose(this, "Add joinChannel master Task");
                                        manager.mHandler.post(manager.mJoinChannelNoTcpTask);
                                    } else
                                    {
                                        MediaLog.logVerbose(this, "Add joinChannel slave task");
                                        manager.mHandler.post(manager.mJoinChannelTask);
                                    }
                                }
                            } else
                            if(connectorSize == 0 && manager.mServerAddressList.size() == 1)
                            {
                                MediaLog.logVerbose(this, "Add joinChannel Task");
                                manager.mHandler.post(manager.mJoinChannelTask);
                            } else
                            if(connectorSize != manager.mServerAddressList.size())
                                MediaLog.logErrorWithSource(this, "Connection number error");
                    } else
                    {
                        MediaLog.logDebug(this, "OOPs...");
                    }
            }
        }
        catch(Exception e)
        {
            MediaLog.logDebug(this, e.toString());
        }
        // After more than 10 checks (about 10 s) with no ping resetting the count, event 905 is
        // sent. It is sent again every second until a ping arrives.
        if(SdkConfig.getInstance().isForced() && manager.mP2pPingCount.incrementAndGet() > 10)
        {
            YYLogger.warn("yy-debug", "MediaSDK peer2peer connection break!");
            manager.sendMediaConnectionEvent(905, 0, 0);
        }
        // Rescheduled even after an exception. QuitChannelTask stops it with removeCallbacks.
        manager.mHandler.postDelayed(manager.mConnectionCheckTask, 1000L);
    }

    final ConnectionManager manager;

    ConnectionManager$ConnectionCheckTask(ConnectionManager manager)
    {
        this.manager = manager;
    }
}
