package com.xiaomi.push.service;

class StopLoopTask extends ServiceTask
{
  final XMPushService service;

  StopLoopTask(XMPushService paramXMPushService)
  {
    this.service = paramXMPushService;
  }

  @Override
  boolean shouldStop()
  {
    return true;
  }
}
