package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.Utils;

class ConnectionManager$ConnectorStatusHandlerMC
    implements ConnStatusListener
{

    /**
     * Event 901 reports a connection and event 903 a disconnection for the connector at ipinfo.
     */
    public void onConnStatusChange(int Event, IPInfo ipinfo)
    {
        if(Event == 901)
        {
            synchronized(manager.mConnectors)
            {
                MediaConnector conn = manager.mConnectors.get(ipinfo);
                try
                {
                    // If no connector is mapped for ipinfo, conn is null and the resulting
                    // exception is caught here.
                    if(conn.mConnMode == 1)
                        MediaLog.logDebug(this, (new StringBuilder()).append("tcp Connected to media server ").append(Utils.intToIpString(ipinfo.getIP())).toString());
                    else
                        MediaLog.logDebug(this, (new StringBuilder()).append("udp Connected to media server ").append(Utils.intToIpString(ipinfo.getIP())).toString());
                    // Only the first connection after prepare is reported, so reconnects and
                    // second connectors stay silent.
                    if(!manager.CONNECTION_SUCCESS_MSG_SENT)
                    {
                        MediaLog.logDebug(this, "Send connection succ message");
                        manager.sendMediaConnectionEvent(901, 0, 0);
                        manager.CONNECTION_SUCCESS_MSG_SENT = true;
                    } else
                    {
                        MediaLog.logDebug(this, "Already send successful MSG to ChannelService, do nothing");
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        } else
        if(Event == 903)
            synchronized(manager.mConnectors)
            {
                try
                {
                    MediaConnector conn = manager.mConnectors.get(ipinfo);
                    if(conn != null)
                    {
                        if(conn.mConnMode == 1)
                            MediaLog.logDebug(this, (new StringBuilder()).append("TCP Disconnect with ").append(Utils.intToIpString(ipinfo.getIP())).toString());
                        else
                        if(conn.mConnMode == 2)
                            MediaLog.logDebug(this, (new StringBuilder()).append("UDP Disconnect with ").append(Utils.intToIpString(ipinfo.getIP())).toString());
                        conn.disconnect();
                        // Removing the connector lets ConnectionCheckTask notice the shortfall and
                        // start a rejoin.
                        manager.mConnectors.remove(ipinfo);
                        MediaLog.logDebug(this, (new StringBuilder()).append("Remove MediaConnector ").append(Utils.intToIpString(ipinfo.getIP())).toString());
                        manager.sendMediaConnectionEvent(903, 0, 0);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
    }

    final ConnectionManager manager;

    ConnectionManager$ConnectorStatusHandlerMC(ConnectionManager manager)
    {
        this.manager = manager;
    }
}
