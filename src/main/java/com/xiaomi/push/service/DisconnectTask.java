/*
 * A queued task that clears the host manager's resetting flag and then asks the service to
 * reconnect.
 */
package com.xiaomi.push.service;

class DisconnectTask extends ServiceTask
{
  final XMPushService service;

  DisconnectTask(XMPushService service)
  {
    this.service = service;
  }

  @Override
  void execute()
  {
    XMPushService.hostManager.setResetting(false);
    this.service.reconnect();
  }
}
