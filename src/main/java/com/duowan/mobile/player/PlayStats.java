/*
 * Counts frame poll results by code and logs a summary after every REPORT_INTERVAL records, then
 * starts counting again from zero.
 */
package com.duowan.mobile.player;

import com.duowan.mobile.util.YYLogger;

/**
 * Frame play stats for debug.
 * 
 */
class PlayStats {

    static final int REPORT_INTERVAL = 50;
    int normalCount;
    int emptyCount;
    int notReadyCount;
    int tooEarlyCount;
    int fasterCount;
    int jumpCount;
    /**
     * Counts every record, including unknown codes, and decides when to report; it is not part of
     * the printed summary.
     */
    int totalCount;

    public PlayStats() {
        reset();
    }

    private void reset() {
        normalCount = 0;
        emptyCount = 0;
        notReadyCount = 0;
        tooEarlyCount = 0;
        fasterCount = 0;
        jumpCount = 0;
        totalCount = 0;
    }

    /**
     * Codes 0 to 5 map to normal, too early, empty, not ready, faster and jump; any other code
     * only raises totalCount. The 50th record logs the six counters and then zeroes all of them,
     * totalCount included.
     */
    public void record(int frameStat) {
        switch (frameStat) {
        case 0:
            ++normalCount;
            break;
        case 1:
            ++tooEarlyCount;
            break;
        case 2:
            ++emptyCount;
            break;
        case 3:
            ++notReadyCount;
            break;
        case 4:
            ++fasterCount;
            break;
        case 5:
            ++jumpCount;
            break;
        }
        
        if (++totalCount>=REPORT_INTERVAL) {
            YYLogger.debug("yy-player", toString());
            reset();
        } 
    }

    @Override
    public String toString() {
        return String.format(
                "nromal=%d,empty=%d,notReady=%d,tooEarly=%d,faster=%d,jump=%d",
                normalCount, emptyCount, notReadyCount, tooEarlyCount,
                fasterCount, jumpCount);
    }
}
