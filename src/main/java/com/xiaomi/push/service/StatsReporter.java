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

  static void report(Context paramContext, String paramString1, String paramString2, int paramInt)
  {
    String str = paramString1 + ":" + paramInt;
    counts.putIfAbsent(str, new AtomicInteger());
    int i = counts.get(str).incrementAndGet();
    MyLog.v("channel " + paramString1 + " of " + paramString2 + " reported " + paramInt + " (" + i + " times)");
  }
}
