package com.xiaomi.push.service;

import com.xiaomi.channel.common.utils.CommonUtils;

class HeartbeatTask extends ServiceTask
{
  final XMPushService service;

  HeartbeatTask(XMPushService paramXMPushService)
  {
    this.service = paramXMPushService;
  }

  @Override
  void execute()
  {
    if ((!XMPushService.connection.isConnected()) || (!XMPushService.connection.isSocketAlive()))
      return;
    XMPushService.connection.ping();
    int[] arrayOfInt;
    if (CommonUtils.isWifiConnected(this.service))
      arrayOfInt = XMPushService.wifiHeartbeatDelays;
    else
      arrayOfInt = XMPushService.mobileHeartbeatDelays;
    // schedules the next heartbeat while delays remain
    if (this.service.heartbeatIndex < arrayOfInt.length)
    {
      this.service.handler.sendEmptyMessageDelayed(1, arrayOfInt[this.service.heartbeatIndex]);
      this.service.heartbeatIndex++;
    }
  }
}
