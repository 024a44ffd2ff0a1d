/*
 * Records the send time of each message id in a concurrent map shared by all callers, and when an
 * ack for that id arrives it removes the entry and logs the elapsed milliseconds. onMessageSent
 * must come first for any delay to be logged.
 */
package com.xiaomi.push.service.stats;

import com.xiaomi.channel.common.utils.MyLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Times each sent message until its ack comes back, and logs the delay.
 */
public class MetricsReporter
{
  private static final ConcurrentHashMap<String, Long> sentTimes = new ConcurrentHashMap<String, Long>();

  public static void onMessageSent(String messageId)
  {
    sentTimes.put(messageId, Long.valueOf(System.currentTimeMillis()));
  }

  public static void onAckReceived(String messageId, String ackPacketId)
  {
    // remove means each send is logged at most once. An ack with no recorded send, or a second ack
    // for the same id, finds null and returns without logging.
    Long sentTime = sentTimes.remove(messageId);
    if (sentTime == null)
      return;
    MyLog.v("message " + messageId + " acked by packet " + ackPacketId + " after " + (System.currentTimeMillis() - sentTime.longValue()) + " ms");
  }
}
