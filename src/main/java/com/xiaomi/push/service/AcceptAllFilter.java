package com.xiaomi.push.service;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

class AcceptAllFilter
  implements PacketFilter
{
  final XMPushService service;

  AcceptAllFilter(XMPushService paramXMPushService)
  {
    this.service = paramXMPushService;
  }

  @Override
  public boolean accept(Packet paramPacket)
  {
    return true;
  }
}
