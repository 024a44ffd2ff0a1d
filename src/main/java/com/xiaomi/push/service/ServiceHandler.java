/*
 * Turns Handler messages into tasks on the service's task queue, so the connection work itself is
 * done by whatever takes tasks from that queue.
 */
package com.xiaomi.push.service;

import android.os.Handler;
import android.os.Message;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.util.ArrayList;

class ServiceHandler extends Handler
{
  final XMPushService service;

  ServiceHandler(XMPushService service)
  {
    this.service = service;
  }

  @Override
  public void handleMessage(Message msg)
  {
    // 0: send timeout, 1: heartbeat, 2: connect, 3: login timeout
    switch (msg.what)
    {
    case 0:
      // A send timeout while no network is available leaves the connection alone and skips the
      // super call below.
      if (!CommonUtils.isNetworkAvailable(this.service))
        return;
      MyLog.d("reset connection because of sending timeout");
      this.service.taskQueue.add(new ResetConnectionTask(this.service));
      break;
    case 1:
      this.service.taskQueue.add(new HeartbeatTask(this.service));
      break;
    case 2:
      this.service.taskQueue.add(new ConnectTask(this.service));
      break;
    case 3:
      MyLog.d("login time out, reset connection");
      // The current host is reported as failed before the reset is queued.
      String host = XMPushService.connection.getHost();
      ArrayList<String> failedHosts = new ArrayList<String>();
      failedHosts.add(host);
      XMPushService.hostManager.reportFailedHosts(failedHosts);
      this.service.taskQueue.add(new ResetConnectionTask(this.service));
      break;
    default:
      break;
    }
    // Runs for every code, unknown ones included, except when case 0 returns early.
    super.handleMessage(msg);
  }
}
