package com.xiaomi.push.service;

class ReconnectTask extends ServiceTask
{
  final XMPushService service;

  ReconnectTask(XMPushService paramXMPushService)
  {
    this.service = paramXMPushService;
  }

  @Override
  void execute()
  {
    this.service.reconnect();
  }
}
