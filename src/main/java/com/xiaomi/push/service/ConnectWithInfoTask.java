/*
 * A queued task that hands its stored connection info to the service's connectWith when the task
 * loop runs it.
 */
package com.xiaomi.push.service;

class ConnectWithInfoTask extends ServiceTask
{
  ConnectionInfo connection = null;
  final XMPushService service;

  public ConnectWithInfoTask(XMPushService service, ConnectionInfo info)
  {
    this.service = service;
    this.connection = info;
  }

  @Override
  void execute()
  {
    this.service.connectWith(this.connection);
  }
}
