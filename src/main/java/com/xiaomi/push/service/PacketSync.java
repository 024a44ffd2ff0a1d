/*
 * Sits between the service and the static connection. Outgoing packets go straight out while
 * connected and are queued otherwise. Incoming packets are matched by packet id to a waiting
 * callback, or else passed to the service's deliver. Handler message 0 stays scheduled while any
 * answer is awaited.
 */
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

  PacketSync(XMPushService service)
  {
    this.service = service;
  }

  void send(Packet packet)
  {
    if ((XMPushService.connection != null) && (XMPushService.connection.isConnected()))
    {
      XMPushService.connection.sendPacket(packet);
      return;
    }
    synchronized (this.pending)
    {
      // Queued packets go out in order when sendPending is called, as onConnected does.
      this.pending.add(packet);
    }
  }

  void sendPending()
  {
    ArrayList<Packet> packets;
    synchronized (this.pending)
    {
      // Copying and clearing under the lock, then sending outside it, keeps send from running with
      // the lock held. If the connection is down again, send puts each packet back in the queue.
      packets = new ArrayList<Packet>(this.pending);
      this.pending.clear();
    }
    Iterator<Packet> iterator = packets.iterator();
    while (iterator.hasNext())
      send(iterator.next());
  }

  void addCallback(Packet packet, PacketCallback callback)
  {
    // A second callback for the same packet id replaces the first, which is then never called.
    this.callbacks.put(packet.getPacketID(), callback);
    // The timer starts only when none is pending, so a later callback does not push back a timer
    // that is already running.
    if (!this.service.handler.hasMessages(0))
      this.service.handler.sendEmptyMessageDelayed(0, ANSWER_TIMEOUT);
  }

  void failAll(ErrorReason reason, String message)
  {
    Iterator<String> iterator = this.callbacks.keySet().iterator();
    while (iterator.hasNext())
    {
      // Each entry is removed before its callback is called, so an answer that arrives at the same
      // time finds no callback, and each callback runs at most once.
      PacketCallback callback = this.callbacks.remove(iterator.next());
      if (callback != null)
        callback.onError(reason, message);
    }
    this.service.handler.removeMessages(0);
  }

  public void onPacketReceived(Packet packet)
  {
    PacketCallback callback = packet.getPacketID() == null ? null : this.callbacks.remove(packet.getPacketID());
    if (callback == null)
    {
      this.service.deliver(packet);
      return;
    }
    if (this.callbacks.isEmpty())
      this.service.handler.removeMessages(0);
    XMPPError error = packet.getError();
    if (error != null)
    {
      callback.onError(ErrorReason.ANSWER_ERROR, error.toString());
      return;
    }
    callback.onResponse(packet.getPacketID(), packet.getFrom(), packet.getTo(), packet.toXML());
    callback.onSuccess();
  }
}
