/*
 * A queued task that sends a channel's key and status text over the shared connection. When
 * needAck is set, it also reports the channel to StatsReporter with reason 0.
 */
package com.xiaomi.push.service;

class SendStatusTask extends ServiceTask
{
  ConnectionInfo connection = null;
  final XMPushService service;
  boolean needAck = true;

  public SendStatusTask(XMPushService service, ConnectionInfo info, boolean needAck)
  {
    this.service = service;
    this.connection = info;
    this.needAck = needAck;
  }

  @Override
  void execute()
  {
    XMPushService.connection.sendChannelStatus(this.connection.key, this.connection.statusText);
    if (this.needAck)
      StatsReporter.report(this.service, this.connection.key, this.connection.name, 0);
  }
}
