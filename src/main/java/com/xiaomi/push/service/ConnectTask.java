package com.xiaomi.push.service;

class ConnectTask extends ServiceTask
{
  final XMPushService service;

  ConnectTask(XMPushService paramXMPushService)
  {
    this.service = paramXMPushService;
  }

  @Override
  void execute()
  {
    this.service.connect();
  }
}
