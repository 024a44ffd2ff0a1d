/*
 * Handler-posted task that removes a batch of servers from the manager's address list and asks any
 * connector already open to one of them to disconnect. Disconnecting here leaves the connector in
 * mConnectors; the map is changed elsewhere, for example by ConnectorStatusHandlerMC on event 903.
 * An address list left empty is logged as an error.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

class ConnectionManager$1RemoveServerListTask
    implements Runnable
{

    public void run()
    {
        MediaLog.logDebug(this, "Remove server list");
        IPInfo server;
        // Each server is logged before removal; the loop's update clause does the logging.
        for(Iterator iterator = servers.iterator(); iterator.hasNext(); MediaLog.logDebug(this, (new StringBuilder()).append("ISP:").append(server.getIspType()).append(" IP:").append(Utils.intToIpString(server.getIP())).toString()))
            server = (IPInfo)iterator.next();

        synchronized(manager.mServerAddressList)
        {
            // removeAll drops every occurrence of each listed server, duplicates included.
            manager.mServerAddressList.removeAll(servers);
        }
        Set addrs = manager.mConnectors.keySet();
        for(Iterator iterator = servers.iterator(); iterator.hasNext();)
        {
            IPInfo addr = (IPInfo)iterator.next();
            // A server with no open connector is only logged.
            if(addrs.contains(addr))
            {
                MediaLog.logDebug(this, (new StringBuilder()).append("Already connected server ").append(Utils.intToIpString(addr.getIP())).append(" removed").toString());
                manager.mConnectors.get(addr).disconnect();
            } else
            {
                MediaLog.logDebug(this, (new StringBuilder()).append("remove server ").append(Utils.intToIpString(addr.getIP())).toString());
            }
        }

        if(manager.mServerAddressList.size() == 0)
            MediaLog.logErrorWithSource(this, "mServerList empty");
    }

    final List servers;
    final ConnectionManager manager;

    ConnectionManager$1RemoveServerListTask(ConnectionManager manager, List list)
    {
        this.manager = manager;
        servers = list;
    }
}
