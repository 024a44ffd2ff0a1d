/*
 * Replaces the address list wholesale and drops every open connector, so the next
 * ConnectionCheckTask tick finds none and joins servers from the new list.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.Utils;

import java.util.Iterator;
import java.util.List;

class ConnectionManager$1ResetServerListTask
    implements Runnable
{

    public void run()
    {
        MediaLog.logDebug(this, "Reset server list");
        // The swap holds the mConnectors lock, which JoinChannelTask also holds while it picks an
        // address.
        synchronized(manager.mConnectors)
        {
            manager.mServerAddressList.clear();
            manager.mServerAddressList.addAll(servers);
            for(Iterator iterator = manager.mConnectors.keySet().iterator(); iterator.hasNext();)
            {
                IPInfo ipInfo = (IPInfo)iterator.next();
                MediaConnector connector = manager.mConnectors.get(ipInfo);
                // Connectors to servers that are still in the new list are disconnected too.
                connector.disconnect();
                MediaLog.logDebug(this, (new StringBuilder()).append("MediaConnector disconnect with ").append(Utils.intToIpString(ipInfo.getIP())).toString());
            }

            // The map is cleared after the loop, because removing entries while iterating keySet
            // would throw ConcurrentModificationException.
            manager.mConnectors.clear();
            MediaLog.logDebug(this, (new StringBuilder()).append("After clear, the size of mConnectors is ").append(manager.mConnectors.size()).toString());
        }
    }

    final List servers;
    final ConnectionManager manager;

    ConnectionManager$1ResetServerListTask(ConnectionManager manager, List list)
    {
        this.manager = manager;
        servers = list;
    }
}
