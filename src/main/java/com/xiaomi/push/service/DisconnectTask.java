package com.xiaomi.push.service;

class DisconnectTask extends ServiceTask
{
  final XMPushService service;

  DisconnectTask(XMPushService paramXMPushService)
  {
    this.service = paramXMPushService;
  }

  @Override
  void execute()
  {
    XMPushService.hostManager.setResetting(false);
    this.service.reconnect();
  }
}
