/*
 * Holds one set of connection statistics and serializes it as tag-value pairs: each field is
 * written as a short tag followed by its int value. The 22 scalar fields plus the five
 * continueLoss buckets, tagged 44 through 48, give 27 pairs of 6 bytes, or 162 bytes, which
 * matches SIZE. The fields are public and are filled in directly by the stats tracker. toString
 * gives a multi-line dump of the same values.
 */
package com.duowan.mobile.stats;

import com.duowan.mobile.net.Marshallable;

import java.nio.ByteBuffer;

public class VideoConStat implements Marshallable {
    public int sendCodeRate;
    public int recvCodeRate;
    public int pktSendTotal;
    public int pktDataSendNoDup;
    public int pktDataSendAll;
    public int pktDataSendNoAck;
    public int avgSendQueueLen;
    public int maxSendQueueLen;
    public int avgSendWaitTime;
    public int maxSendWaitTime;
    public int maxRto;
    public int minRto;
    public int avgRto;
    public int pktRecvTotal;
    public int pktDataRecvNoDup;
    public int pktDataRecvAll;
    public int pktDataRecvLost;
    public int pktDataRecvPlayed;
    public int pktDataRecvRestored;
    public int sendFecCodeRate;
    public int pktDataSendFec;
    public int pktDataRecvLinkLost;
    /**
     * Exactly five buckets; writeBody and toString read indices 0 through 4.
     */
    public int[] continueLoss = new int[5];
    /**
     * This must equal the bytes writeBody produces: 27 pairs times (2 + 4) bytes. Adding or
     * removing a pair requires changing it.
     */
    public static final int SIZE = 162;

    @Override
    public int bodySize() {
        return SIZE;
    }

    @Override
    public void readBody(ByteBuffer buffer) {
    }

    /**
     * Values use the buffer's own byte order, big-endian unless it was changed, and the buffer
     * needs at least SIZE bytes remaining or the puts throw. Tags are not in ascending order, and
     * the order written here is the wire order.
     */
    @Override
    public ByteBuffer writeBody(ByteBuffer buf) {
        buf.putShort((short) 33);
        buf.putInt(sendCodeRate);
        buf.putShort((short) 34);
        buf.putInt(recvCodeRate);
        buf.putShort((short) 1);
        buf.putInt(pktSendTotal);
        buf.putShort((short) 5);
        buf.putInt(pktDataSendNoDup);
        buf.putShort((short) 6);
        buf.putInt(pktDataSendAll);
        buf.putShort((short) 25);
        buf.putInt(pktDataSendNoAck);
        buf.putShort((short) 26);
        buf.putInt(avgSendQueueLen);
        buf.putShort((short) 27);
        buf.putInt(maxSendQueueLen);
        buf.putShort((short) 28);
        buf.putInt(avgSendWaitTime);
        buf.putShort((short) 29);
        buf.putInt(maxSendWaitTime);
        buf.putShort((short) 30);
        buf.putInt(maxRto);
        buf.putShort((short) 31);
        buf.putInt(minRto);
        buf.putShort((short) 32);
        buf.putInt(avgRto);
        buf.putShort((short) 4);
        buf.putInt(pktRecvTotal);
        buf.putShort((short) 11);
        buf.putInt(pktDataRecvNoDup);
        buf.putShort((short) 12);
        buf.putInt(pktDataRecvAll);
        buf.putShort((short) 38);
        buf.putInt(pktDataRecvLost);
        buf.putShort((short) 39);
        buf.putInt(pktDataRecvPlayed);
        // Tags 68, 71, 69 and 70 are written in this order, which differs from the field
        // declaration order.
        buf.putShort((short) 68);
        buf.putInt(pktDataSendFec);
        buf.putShort((short) 71);
        buf.putInt(sendFecCodeRate);
        buf.putShort((short) 69);
        buf.putInt(pktDataRecvRestored);
        buf.putShort((short) 70);
        buf.putInt(pktDataRecvLinkLost);
        // The loop writes tags 44 + i, so buckets 0 through 4 get tags 44 through 48.
        for (short i = 0; i < 5; i++) {
            buf.putShort((short) (44 + i));
            buf.putInt(continueLoss[i]);
        }
        return buf;
    }

    /**
     * Output is grouped into lines by category, with the five loss buckets on the last line
     * separated by commas.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[VideoConStat] sendCodeRate=" + sendCodeRate + ", recvCodeRate=" + recvCodeRate);
        sb.append("\n");
        sb.append("pktSendTotal=" + pktSendTotal + ", pktDataSendNoDup=" + pktDataSendNoDup + ", pktDataSendAll="
                + pktDataSendAll + ", pktDataSendNoAck=" + pktDataSendNoAck);
        sb.append("\n");
        sb.append("avgSendQueueLen=" + avgSendQueueLen + ", maxSendQueueLen=" + maxSendQueueLen
                + ", avgSendWaitTime=" + avgSendWaitTime + ", maxSendWaitTime=" + maxSendWaitTime);
        sb.append("\n");
        sb.append("maxRto=" + maxRto + ", minRto=" + minRto + ", avgRto=" + avgRto);
        sb.append("\n");
        sb.append("pktRecvTotal=" + pktRecvTotal + ", pktDataRecvNoDup=" + pktDataRecvNoDup
                + ", pktDataRecvAll=" + pktDataRecvAll);
        sb.append("\n");
        sb.append("pktDataRecvLost=" + pktDataRecvLost + ", pktDataRecvPlayed=" + pktDataRecvPlayed);
        sb.append("\n");
        sb.append("pktDataSendFec=" + pktDataSendFec + ", sendFecCodeRate=" + sendFecCodeRate);
        sb.append("\n");
        sb.append("pktDataRecvRestored=" + pktDataRecvRestored + ", pktDataRecvLinkLost=" + pktDataRecvLinkLost);
        sb.append("\n");
        for (int i = 0; i < 5; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append("continueLoss" + i + "=" + continueLoss[i]);
        }
        return sb.toString();
    }

}
