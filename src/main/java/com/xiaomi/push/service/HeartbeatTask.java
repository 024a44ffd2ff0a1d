/*
 * A queued task that pings the server and schedules the next heartbeat, picking the delay table by
 * network type.
 */
package com.xiaomi.push.service;

import com.xiaomi.channel.common.utils.CommonUtils;

class HeartbeatTask extends ServiceTask
{
  final XMPushService service;

  HeartbeatTask(XMPushService service)
  {
    this.service = service;
  }

  @Override
  void execute()
  {
    // When the connection or its socket is down, nothing is sent and no next heartbeat is
    // scheduled, so the chain stops here.
    if ((!XMPushService.connection.isConnected()) || (!XMPushService.connection.isSocketAlive()))
      return;
    XMPushService.connection.ping();
    int[] delays;
    if (CommonUtils.isWifiConnected(this.service))
      delays = XMPushService.wifiHeartbeatDelays;
    else
      delays = XMPushService.mobileHeartbeatDelays;
    // schedules the next heartbeat while delays remain
    if (this.service.heartbeatIndex < delays.length)
    {
      // Message 1 makes ServiceHandler queue a new HeartbeatTask. With three delays and
      // heartbeatIndex starting at 0, this line runs at index 0, 1 and 2 and then no more.
      this.service.handler.sendEmptyMessageDelayed(1, delays[this.service.heartbeatIndex]);
      this.service.heartbeatIndex++;
    }
  }
}
