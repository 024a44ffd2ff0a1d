/*
 * Smooths ack round-trip samples into a retransmission timeout. Each sample updates a smoothed RTT
 * and a variance, a decaying pending-send penalty is added, and the result is clamped below at 100
 * ms. It also records the highest and lowest RTO produced.
 */
package com.duowan.mobile.transport;

import com.duowan.mobile.util.YYLogger;

public class RttEstimator {
    private int srtt;
    private int rttVar;
    private int rto;
    private int pendingSend;

    private static final int MAX_PENDING_SEND_MS = 1000;
    private static final int MAX_RTO_MS = 1000;
    private static final int MIN_RTO_MS = 100;
    private static final int MAX_UNTRUSTED_RTT_MS = 150;
    private static final int MIN_SAMPLE_RTT_MS = 50;

    private int minRto = MIN_RTO_MS;
    private int maxRto = MAX_RTO_MS;

    public RttEstimator() {
        // Starts with a 200 ms smoothed RTT and uses the 1000 ms ceiling as RTO until the first
        // sample.
        this.srtt = 200;
        this.rto = getMaxRto();
    }

    public int getRto() {
        return rto;
    }

    public void onRttSample(int sendTime, int deltaPendingCount) {
        int curRtt = (int) (System.currentTimeMillis()) - sendTime;
        int rttSample = curRtt;
        // Samples under 50 ms count as 50.
        if (rttSample < MIN_SAMPLE_RTT_MS) {
            rttSample = MIN_SAMPLE_RTT_MS;
        }
        // Rising samples move the averages by a third and falling ones by an eighth, so the
        // timeout grows faster than it shrinks. For example, srtt 200, rttVar 0 and a 260 ms
        // sample give rttVar 20 and srtt 220.
        if (rttSample > srtt) {
            rttVar = (rttVar * 2 + rttSample - srtt) / 3;
            srtt = (2 * srtt + rttSample) / 3;
        } else {
            rttVar = (rttVar * 7 + srtt - rttSample) / 8;
            srtt = (7 * srtt + rttSample) / 8;
        }

        // A positive delta adds to the penalty, up to 1000; otherwise the penalty decays by a
        // twentieth.
        if (deltaPendingCount > 0) {
            pendingSend += deltaPendingCount;
            if (pendingSend > MAX_PENDING_SEND_MS) {
                pendingSend = MAX_PENDING_SEND_MS;
            }
        } else {
            pendingSend = 19 * pendingSend / 20;
        }
        // RTO is half of srtt+rttVar, capped at 150, plus srtt, rttVar and the penalty; the
        // example above with no penalty gives 120 + 240 = 360.
        rto = (srtt + rttVar) / 2;
        if (rto > MAX_UNTRUSTED_RTT_MS) {
            rto = MAX_UNTRUSTED_RTT_MS;
        }
        rto += srtt + rttVar + pendingSend;
        if (rto < MIN_RTO_MS) {
            rto = MIN_RTO_MS;
        }

        YYLogger.verbose("yy-send", "curRtt=" + curRtt + ", mLastShouldWaitMore=" + pendingSend
                + ", curRto=" + rto);
        // minRto only rises and maxRto only falls, so they become the largest RTO seen (at least
        // 100) and the smallest (at most 1000).
        if (minRto < rto) {
            minRto = rto;
        }
        if (maxRto > rto) {
            maxRto = rto;
        }
    }
    
    public int getMinRto() {
        return minRto;
    }
    
    public int getMaxRto() {
        return maxRto;
    }
}
