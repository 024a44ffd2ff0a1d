/*
 * Handler-posted task that removes one server from the manager's address list and, if a connector
 * is already open to it, asks that connector to disconnect.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.Utils;

class ConnectionManager$1RemoveServerTask
    implements Runnable
{

    public void run()
    {
        MediaLog.logDebug(this, "Remove Server");
        MediaLog.logDebug(this, (new StringBuilder()).append("ISP:").append(server.getIspType()).append(" IP:").append(Utils.intToIpString(server.getIP())).toString());
        synchronized(manager.mServerAddressList)
        {
            // ArrayList.remove drops only the first matching entry, so a duplicate of the server
            // stays listed.
            manager.mServerAddressList.remove(server);
            // If the list becomes empty, the task returns here, so a connector open to this server
            // is not disconnected by this task.
            if(manager.mServerAddressList.size() == 0)
            {
                MediaLog.logDebug(this, "Server list empty");
                return;
            }
        }
        if(manager.mConnectors.keySet().contains(server))
        {
            MediaLog.logDebug(this, (new StringBuilder()).append("Already connected server ").append(Utils.intToIpString(server.getIP())).append(" should be removed").toString());
            // Only disconnect() is called here; the connector stays in mConnectors.
            manager.mConnectors.get(server).disconnect();
        } else
        {
            MediaLog.logDebug(this, (new StringBuilder()).append("remove server").append(Utils.intToIpString(server.getIP())).toString());
        }
    }

    final IPInfo server;
    final ConnectionManager manager;

    ConnectionManager$1RemoveServerTask(ConnectionManager manager, IPInfo ipinfo)
    {
        this.manager = manager;
        server = ipinfo;
    }
}
