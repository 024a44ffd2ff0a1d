/*
 * Handles P2pPing3 packets from other users. It sums the values of all hops into one round trip
 * and prints each hop's address and port. When the total is between 0 and 10000, it adds the total
 * to the connector's rttRS and rttRSCount pair. Packets that carry the local uid are skipped, as
 * are packets that fail to parse.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.ChannelDataListener;
import com.duowan.mobile.xiaomi.utils.Utils;

class P2pPing3DataHandler implements ChannelDataListener {
    final MediaConnector connector;

    P2pPing3DataHandler(MediaConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onData(byte[] data, boolean isViaTcp) {
        int totalRtt = 0;
        MediaProto.P2pPing3 ping = new MediaProto.P2pPing3();
        if (ping.parse(data) && ping.uid != this.connector.uid) {
            String protocol;
            if (isViaTcp) {
                protocol = "TCP";
            } else {
                protocol = "UDP";
            }
            int i = 0;
            while (i < ping.values.length) {
                totalRtt += ping.values[i];
                // values and hopIds are read with the same index, so hopIds must be at least as
                // long as values.
                long hopId = ping.hopIds[i];
                // 低4字节为端口，高4字节为ip
                byte[] portBytes = new byte[]{(byte) ((int) (hopId & 255)), (byte) ((int) ((hopId >> 8) & 255)), (byte) ((int) ((hopId >> 16) & 255)), (byte) ((int) ((hopId >> 24) & 255))};
                // The 64-bit hop id is split into bytes, least significant first. Both halves are
                // read back little-endian, so the port is the low 32 bits and the IP the high 32
                // bits.
                byte[] ipBytes = new byte[]{(byte) ((int) ((hopId >> 32) & 255)), (byte) ((int) ((hopId >> 40) & 255)), (byte) ((int) ((hopId >> 48) & 255)), (byte) ((int) ((hopId >> 56) & 255))};
                int peerPort = Utils.bytesToIntLittleEndian(portBytes);
                this.connector.printLog("ID" + i + " ip " + Utils.intToIpString(Utils.bytesToIntLittleEndian(ipBytes)) + " port " + peerPort + " value " + ping.values[i]);
                i++;
            }
            // Only totals from 0 to 10000 enter the average. For example, hop values 40, 60 and 80
            // give 180, which is counted, while a sum of 12000 is left out.
            if (totalRtt <= 10000 && totalRtt >= 0) {
                this.connector.rttRSCount = this.connector.rttRSCount + 1;
                this.connector.rttRS += totalRtt;
                this.connector.printLog("P2pPing3 from " + protocol + " cursid:" + ping.cursid + " uid:" + ping.uid + " serial:" + ping.serial + " rtt:" + totalRtt);
            }
        }
    }
}
