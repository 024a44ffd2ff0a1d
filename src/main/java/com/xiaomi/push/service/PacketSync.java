package com.xiaomi.push.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * Sends packets over the service's connection, keeping those sent while it is down until it is
 * up again, and matches answers to the callbacks of the packets that wait for one; every other
 * packet goes to the program.
 */
public class PacketSync
{
  // an answer that takes longer than this resets the connection
  static final long ANSWER_TIMEOUT = 30000L;
  private final Map<String, PacketCallback> callbacks = new ConcurrentHashMap<String, PacketCallback>();
  private final List<Packet> pending = new ArrayList<Packet>();
  final XMPushService service;

  PacketSync(XMPushService paramXMPushService)
  {
    this.service = paramXMPushService;
  }

  void send(Packet paramPacket)
  {
    if ((XMPushService.connection != null) && (XMPushService.connection.isConnected()))
    {
      XMPushService.connection.sendPacket(paramPacket);
      return;
    }
    synchronized (this.pending)
    {
      this.pending.add(paramPacket);
    }
  }

  void sendPending()
  {
    ArrayList<Packet> localArrayList;
    synchronized (this.pending)
    {
      localArrayList = new ArrayList<Packet>(this.pending);
      this.pending.clear();
    }
    Iterator<Packet> localIterator = localArrayList.iterator();
    while (localIterator.hasNext())
      send(localIterator.next());
  }

  void addCallback(Packet paramPacket, PacketCallback paramPacketCallback)
  {
    this.callbacks.put(paramPacket.getPacketID(), paramPacketCallback);
    if (!this.service.handler.hasMessages(0))
      this.service.handler.sendEmptyMessageDelayed(0, ANSWER_TIMEOUT);
  }

  void failAll(ErrorReason paramErrorReason, String paramString)
  {
    Iterator<String> localIterator = this.callbacks.keySet().iterator();
    while (localIterator.hasNext())
    {
      PacketCallback localPacketCallback = this.callbacks.remove(localIterator.next());
      if (localPacketCallback != null)
        localPacketCallback.onError(paramErrorReason, paramString);
    }
    this.service.handler.removeMessages(0);
  }

  public void onPacketReceived(Packet paramPacket)
  {
    PacketCallback localPacketCallback = paramPacket.getPacketID() == null ? null : this.callbacks.remove(paramPacket.getPacketID());
    if (localPacketCallback == null)
    {
      this.service.deliver(paramPacket);
      return;
    }
    if (this.callbacks.isEmpty())
      this.service.handler.removeMessages(0);
    XMPPError localXMPPError = paramPacket.getError();
    if (localXMPPError != null)
    {
      localPacketCallback.onError(ErrorReason.ANSWER_ERROR, localXMPPError.toString());
      return;
    }
    localPacketCallback.onResponse(paramPacket.getPacketID(), paramPacket.getFrom(), paramPacket.getTo(), paramPacket.toXML());
    localPacketCallback.onSuccess();
  }
}
