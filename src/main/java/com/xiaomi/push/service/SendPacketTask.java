package com.xiaomi.push.service;

import org.jivesoftware.smack.packet.Packet;

class SendPacketTask extends ServiceTask
{
  private Packet packet = null;
  final XMPushService service;

  public SendPacketTask(XMPushService paramXMPushService, Packet paramPacket)
  {
    this.service = paramXMPushService;
    this.packet = paramPacket;
  }

  @Override
  void execute()
  {
    this.service.packetSync.send(this.packet);
  }
}
