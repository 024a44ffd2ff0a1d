package com.xiaomi.push.service;

class ConnectWithInfoTask extends ServiceTask
{
  ConnectionInfo connection = null;
  final XMPushService service;

  public ConnectWithInfoTask(XMPushService paramXMPushService, ConnectionInfo paramConnectionInfo)
  {
    this.service = paramXMPushService;
    this.connection = paramConnectionInfo;
  }

  @Override
  void execute()
  {
    this.service.connectWith(this.connection);
  }
}
