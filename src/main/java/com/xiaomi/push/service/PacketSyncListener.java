/*
 * A Smack packet listener that forwards every received packet to PacketSync.onPacketReceived, with
 * no filtering of its own.
 */
package com.xiaomi.push.service;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class PacketSyncListener
  implements PacketListener
{
  final PacketSync sync;

  public PacketSyncListener(PacketSync sync)
  {
    this.sync = sync;
  }

  @Override
  public void processPacket(Packet packet)
  {
    this.sync.onPacketReceived(packet);
  }
}
