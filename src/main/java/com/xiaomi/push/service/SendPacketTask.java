/*
 * A queued task that passes its packet to the service's PacketSync for sending; this task makes no
 * connection check and takes no callback.
 */
package com.xiaomi.push.service;

import org.jivesoftware.smack.packet.Packet;

class SendPacketTask extends ServiceTask
{
  private Packet packet = null;
  final XMPushService service;

  public SendPacketTask(XMPushService service, Packet packet)
  {
    this.service = service;
    this.packet = packet;
  }

  @Override
  void execute()
  {
    this.service.packetSync.send(this.packet);
  }
}
