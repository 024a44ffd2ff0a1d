/*
 * A queued task that sends a packet and ties a callback to its outcome.
 */
package com.xiaomi.push.service;

import org.jivesoftware.smack.packet.Packet;

class SendPacketWithCallbackTask extends ServiceTask
{
  private PacketCallback callback = null;
  private Packet packet = null;
  final XMPushService service;

  public SendPacketWithCallbackTask(XMPushService service, Packet packet, PacketCallback callback)
  {
    this.service = service;
    this.packet = packet;
    this.callback = callback;
  }

  @Override
  void execute()
  {
    if (XMPushService.connection.isConnected())
    {
      // The callback is registered before the packet goes out, so it is already in place when a
      // reply arrives.
      this.service.packetSync.addCallback(this.packet, this.callback);
      XMPushService.connection.sendPacket(this.packet);
      return;
    }
    // Reached only when disconnected: the packet is neither sent nor registered, and the callback
    // gets CONNECTION_DOWN at once.
    this.callback.onError(ErrorReason.CONNECTION_DOWN, "Connection to server is down");
  }
}
