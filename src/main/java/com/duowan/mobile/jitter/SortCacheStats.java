/*
 * Counts packets, raw packets and assembled frames, logging the totals and restarting all three
 * after every 100 packets.
 */
package com.duowan.mobile.jitter;

import com.duowan.mobile.util.YYLogger;

class SortCacheStats {
    private static final int LOG_INTERVAL = 100;
    private int packetCount;
    private int rawCount;
    private int assembledCount;

    /**
     * Private, so instances can only be created within this class.
     */
    private SortCacheStats() {
    }

    private void reset() {
        assembledCount = 0;
        rawCount = 0;
        packetCount = 0;
    }

    public void onPacket() {
        packetCount += 1;

        if (packetCount >= LOG_INTERVAL) {
            YYLogger.info("yy-jitter", this.toString());
            reset();
        }
    }

    public void onRawPacket() {
        rawCount += 1;
    }

    public void onAssembled() {
        assembledCount += 1;
    }

    @Override
    public String toString() {
        return String.format("[sortcache]stat:pack=%d,raw=%d,asm=%d",
                packetCount, rawCount, assembledCount);
    }
}
