/*
 * Handler-posted task that appends a batch of IPInfo servers to the manager's address list. It
 * logs each server's ISP type and IP, then adds the whole batch under the list's own lock.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.Utils;

import java.util.Iterator;
import java.util.List;

class ConnectionManager$1AddServerListTask
    implements Runnable
{

    public void run()
    {
        MediaLog.logDebug(this, "Add server list");
        IPInfo info;
        // The body only fetches the next entry and the update clause logs it, so each server gets
        // one log line.
        for(Iterator iterator = servers.iterator(); iterator.hasNext(); MediaLog.logDebug(this, (new StringBuilder()).append("ISP:").append(info.getIspType()).append(" IP:").append(Utils.intToIpString(info.getIP())).toString()))
            info = (IPInfo)iterator.next();

        synchronized(manager.mServerAddressList)
        {
            // addAll appends without checking, so a server already listed gains a second entry.
            manager.mServerAddressList.addAll(servers);
        }
    }

    final List servers;
    final ConnectionManager manager;

    ConnectionManager$1AddServerListTask(ConnectionManager manager, List list)
    {
        this.manager = manager;
        servers = list;
    }
}
