package com.xiaomi.push.service;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class PacketSyncListener
  implements PacketListener
{
  final PacketSync sync;

  public PacketSyncListener(PacketSync paramPacketSync)
  {
    this.sync = paramPacketSync;
  }

  @Override
  public void processPacket(Packet paramPacket)
  {
    this.sync.onPacketReceived(paramPacket);
  }
}
