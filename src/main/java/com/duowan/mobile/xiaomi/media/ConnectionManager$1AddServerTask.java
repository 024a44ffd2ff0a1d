/*
 * Handler-posted task that logs one IPInfo server and appends it to the manager's address list.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.Utils;

class ConnectionManager$1AddServerTask
    implements Runnable
{

    public void run()
    {
        MediaLog.logDebug(this, "Add server list");
        MediaLog.logDebug(this, (new StringBuilder()).append("ISP:").append(server.getIspType()).append(" IP:").append(Utils.intToIpString(server.getIP())).toString());
        // This locks the list itself, the same monitor the add and remove tasks use. A server
        // already present is added a second time.
        synchronized(manager.mServerAddressList)
        {
            manager.mServerAddressList.add(server);
        }
    }

    final IPInfo server;
    final ConnectionManager manager;

    ConnectionManager$1AddServerTask(ConnectionManager manager, IPInfo ipinfo)
    {
        this.manager = manager;
        server = ipinfo;
    }
}
