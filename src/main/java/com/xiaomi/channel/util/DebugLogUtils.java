/*
 * Every counter lives in one private preferences file. Traffic is stored under "traffic", and each
 * message counter under "sent_" or "received_" followed by the media type. The writers are
 * synchronized on the class, so their read and write steps don't interleave within this process.
 * getStatSummary prints the counters in sorted key order, and clearStats removes every counter.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.TreeMap;

/**
 * Counters for the statistics dialog: network traffic in bytes and messages sent and received by
 * media type, kept in the private "debug_stats" preferences until cleared.
 */
public class DebugLogUtils {
    public static final String STATS_PREF_NAME = "debug_stats";
    private static final String TRAFFIC_KEY = "traffic";
    private static final String SENT_PREFIX = "sent_";
    private static final String RECEIVED_PREFIX = "received_";

    /**
     * Every method opens the same file by name, so all of them see the same counters.
     */
    private static SharedPreferences stats(Context context) {
        return context.getSharedPreferences(STATS_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void recordTraffic(Context context, long bytes) {
        MLPreferenceUtils.addLong(stats(context), TRAFFIC_KEY, bytes);
    }

    /**
     * Counts a received message of the given media type.
     */
    public static synchronized void logMessageType(Context context, int msgType) {
        MLPreferenceUtils.incrementInt(stats(context), RECEIVED_PREFIX + msgType);
    }

    /**
     * Counts a sent message of the given media type.
     */
    public static synchronized void recordMessageStat(Context context, int msgType) {
        MLPreferenceUtils.incrementInt(stats(context), SENT_PREFIX + msgType);
    }

    /**
     * This is the same counter as recordMessageStat. It needs no lock of its own because that
     * method is synchronized.
     */
    public static void logSentMedia(Context context, int mediaType) {
        recordMessageStat(context, mediaType);
    }

    public static synchronized void clearStats(Context context) {
        MLPreferenceUtils.clearPreferences(stats(context));
    }

    /**
     * One line for the traffic, then one line a counter, e.g. "sent_1: 3".
     */
    public static synchronized String getStatSummary(Context context) {
        SharedPreferences preferences = stats(context);
        StringBuilder summary = new StringBuilder();
        // Reads as 0 when no traffic has been recorded.
        summary.append(TRAFFIC_KEY).append(": ").append(preferences.getLong(TRAFFIC_KEY, 0L)).append(" bytes");
        // The TreeMap sorts the keys, so "received_" lines come before "sent_" lines. Traffic is
        // removed only from this copy, since it was already printed first.
        Map<String, ?> counters = new TreeMap<String, Object>(preferences.getAll());
        counters.remove(TRAFFIC_KEY);
        for (Map.Entry<String, ?> counter : counters.entrySet()) {
            summary.append("\n").append(counter.getKey()).append(": ").append(counter.getValue());
        }
        return summary.toString();
    }
}
