/*
 * Keeps the last five RTT samples in a ring and reports their average. addSample writes ts - now
 * into the current slot and advances the index modulo 5, overwriting the oldest value.
 * getAverageRtt averages only the nonzero slots and returns 0 when none are set.
 */
package com.duowan.mobile.player;

public class RttTracker {
    private static final int WINDOW_SIZE = 5;

    public static final RttTracker instance = new RttTracker();
    private int[] samples = new int[WINDOW_SIZE];
    private int index = 0;

    public RttTracker() {
        reset();
    }

    private void reset() {
        for (int i=0; i<WINDOW_SIZE; i++) {
            samples[i] = 0;
        }
    }

    public synchronized int getAverageRtt() {
        int valid = 0;
        // The sum is a long, so five large int samples cannot overflow before the division.
        long totalDelay = 0;
        for (int i = 0; i < WINDOW_SIZE; i++) {
            // A sample that is exactly 0 looks like an empty slot and is left out. For example,
            // slots 20, 0 and 40 average to 30.
            if (samples[i] != 0) {
                valid++;
                totalDelay += samples[i];
            }
        }
        if (valid > 0) {
            return (int) (totalDelay / valid);
        }
        return 0;
    }

    public synchronized void addSample(int now, int ts) {
        samples[index] = ts - now;
        index = (index + 1) % WINDOW_SIZE;
    }
}
