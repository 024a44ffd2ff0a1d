package com.xiaomi.push.service;

import org.jivesoftware.smack.packet.Packet;

class SendPacketWithCallbackTask extends ServiceTask
{
  private PacketCallback callback = null;
  private Packet packet = null;
  final XMPushService service;

  public SendPacketWithCallbackTask(XMPushService paramXMPushService, Packet paramPacket, PacketCallback paramPacketCallback)
  {
    this.service = paramXMPushService;
    this.packet = paramPacket;
    this.callback = paramPacketCallback;
  }

  @Override
  void execute()
  {
    if (XMPushService.connection.isConnected())
    {
      this.service.packetSync.addCallback(this.packet, this.callback);
      XMPushService.connection.sendPacket(this.packet);
      return;
    }
    this.callback.onError(ErrorReason.CONNECTION_DOWN, "Connection to server is down");
  }
}
