/*
 * Keeps the last 10 RTT samples in a ring seeded with 1000 ms, and estimates RTT as their mean
 * with the single largest and smallest samples dropped.
 */
package com.duowan.mobile.p2p;

/**
 * estimate RTT for UDP connections
 */
public class RttEstimator {
    private static final int WINDOW_SIZE = 10;
    public static final int DEFAULT_RTT = 1000;
    private int[] samples;
    private int index;

    public RttEstimator() {
        samples = new int[WINDOW_SIZE];
        index = 0;
        for (int i = 0; i < WINDOW_SIZE; ++i) {
            samples[i] = DEFAULT_RTT;
        }
    }

    public int estimate() {
        int max = 0;
        int min = samples[0];
        int sum = 0;
        for (int i = 0; i < WINDOW_SIZE; ++i) {
            int s = samples[i];
            if (s > max) {
                max = s;
            } else if (s < min) {
                min = s;
            }

            sum += s;
        }
        // Example: eight 100s, one 50 and one 300 give (1150 - 300 - 50) / 8 = 100; the seeded
        // window gives 1000.
        return (sum - max - min) / (WINDOW_SIZE - 2);
    }

    public void addSample(int rtt) {
        samples[index] = rtt;
        index++;
        if (index >= WINDOW_SIZE) {
            index = 0;
        }
    }
}
