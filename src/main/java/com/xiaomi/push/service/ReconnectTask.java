/*
 * A queued task that asks the service to reconnect and leaves the resetting flag as it is.
 */
package com.xiaomi.push.service;

class ReconnectTask extends ServiceTask
{
  final XMPushService service;

  ReconnectTask(XMPushService service)
  {
    this.service = service;
  }

  @Override
  void execute()
  {
    this.service.reconnect();
  }
}
