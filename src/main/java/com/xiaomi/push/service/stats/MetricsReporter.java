package com.xiaomi.push.service.stats;

import com.xiaomi.channel.common.utils.MyLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Times each sent message until its ack comes back, and logs the delay.
 */
public class MetricsReporter
{
  private static final ConcurrentHashMap<String, Long> sentTimes = new ConcurrentHashMap<String, Long>();

  public static void onMessageSent(String paramString)
  {
    sentTimes.put(paramString, Long.valueOf(System.currentTimeMillis()));
  }

  public static void onAckReceived(String paramString1, String paramString2)
  {
    Long localLong = sentTimes.remove(paramString1);
    if (localLong == null)
      return;
    MyLog.v("message " + paramString1 + " acked by packet " + paramString2 + " after " + (System.currentTimeMillis() - localLong.longValue()) + " ms");
  }
}
