/*
 * Drops the shared connection if it is up or still connecting, reports every pooled entry and
 * marks it idle with reason 0, sets the resetting flag and then connects again.
 */
package com.xiaomi.push.service;

class ResetConnectionTask extends ServiceTask
{
  final XMPushService service;

  ResetConnectionTask(XMPushService service)
  {
    this.service = service;
  }

  @Override
  void execute()
  {
    if ((XMPushService.connection.isConnected()) || (XMPushService.connection.isConnecting()))
      XMPushService.connection.disconnect();
    ConnectionPool.getInstance().resetAll(this.service, 0);
    XMPushService.hostManager.setResetting(true);
    this.service.connect();
  }
}
