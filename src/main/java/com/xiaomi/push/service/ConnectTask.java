/*
 * A queued task that asks the service to connect when it runs.
 */
package com.xiaomi.push.service;

class ConnectTask extends ServiceTask
{
  final XMPushService service;

  ConnectTask(XMPushService service)
  {
    this.service = service;
  }

  @Override
  void execute()
  {
    this.service.connect();
  }
}
