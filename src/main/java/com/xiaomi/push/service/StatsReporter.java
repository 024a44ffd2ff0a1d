/*
 * Keeps an in-memory, per-process tally of reports for each channel id and status, and logs each
 * report with its running count.
 */
package com.xiaomi.push.service;

import android.content.Context;

import com.xiaomi.channel.common.utils.MyLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the status reports of each channel (0 after its status went out, else the reason it was
 * reset) and logs them.
 */
class StatsReporter
{
  private static final ConcurrentHashMap<String, AtomicInteger> counts = new ConcurrentHashMap<String, AtomicInteger>();

  static void report(Context context, String channelId, String user, int status)
  {
    String key = channelId + ":" + status;
    // Calling putIfAbsent and then get makes concurrent first reports share one counter, so none
    // of their increments is lost. The key is the channel id, a colon, then the status.
    counts.putIfAbsent(key, new AtomicInteger());
    int count = counts.get(key).incrementAndGet();
    MyLog.v("channel " + channelId + " of " + user + " reported " + status + " (" + count + " times)");
  }
}
