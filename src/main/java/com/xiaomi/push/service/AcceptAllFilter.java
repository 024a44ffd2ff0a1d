/*
 * A packet filter that accepts every packet; the service it receives is stored but never read
 * here.
 */
package com.xiaomi.push.service;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

class AcceptAllFilter
  implements PacketFilter
{
  final XMPushService service;

  AcceptAllFilter(XMPushService service)
  {
    this.service = service;
  }

  @Override
  public boolean accept(Packet packet)
  {
    return true;
  }
}
