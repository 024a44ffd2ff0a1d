/*
 * Parses a P2pPing3 packet received over TCP or UDP and reports it only through the log. A packet
 * whose uid equals the local prober's width is treated as its own echo and skipped. Otherwise each
 * hop ID is split into an IP and a port and logged, and the per-hop values are summed into one
 * rtt. A failed parse is dropped without any log.
 */
package com.duowan.mobile.net.ping;

import com.duowan.mobile.net.UriHandler;
import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.media.MediaProto;
import com.duowan.mobile.xiaomi.utils.Utils;

import java.nio.ByteBuffer;

public class P2pPingHandler implements UriHandler {
    private static final String TAG = P2pPingHandler.class.getSimpleName();

    @Override
    public void handle(ByteBuffer data, boolean isTcp) {
        MediaProto.P2pPing3 ping = new MediaProto.P2pPing3();
        boolean b = ping.parse(Utils.toByteArray(data));
        if (b) {
            if (ping.uid == ConnectionHub.getConnProber().width) {
                YYLogger.error(TAG, "P2pPing3 echo from myself, ignore");
            } else {
                String type;
                if (isTcp) {
                    type = "TCP";
                }
                else {
                    type = "UDP";
                }
                int sum = 0;
                for (int i = 0; i < ping.values.length; ++i) {
                    sum += ping.values[i];
                    long hopID = ping.hopIds[i];
                    // Bits 0–31 of the hop ID go to portBytes and bits 32–63 to IPBytes, lowest
                    // byte first; hopID 0x0000000A00000050 gives {0x50,0,0,0} and {0x0A,0,0,0}.
                    byte[] portBytes = {(byte) ((hopID >> 0) & 0xFF), (byte) ((hopID >> 8) & 0xFF),
                            (byte) ((hopID >> 16) & 0xFF), (byte) ((hopID >> 24) & 0xFF)};
                    byte[] IPBytes = {(byte) ((hopID >> 32) & 0xFF), (byte) ((hopID >> 40) & 0xFF),
                            (byte) ((hopID >> 48) & 0xFF), (byte) ((hopID >> 56) & 0xFF)};
                    int ip = Utils.bytesToIntLittleEndian(IPBytes);
                    int port = Utils.bytesToIntLittleEndian(portBytes);

                    YYLogger.debug(TAG, "ID" + i + " ip " + Utils.intToIpString(ip) + " port " + port + " value " + ping.values[i]);
                }
                // Sums outside 0 to 10000 are logged as errors; an empty values array gives rtt 0
                // and a debug line.
                if (sum > 10000 || sum < 0) {
                    YYLogger.error(TAG, "P2pPing3 ERROR!!! from " + type + " cursid:" + ping.cursid + " uid:" + ping.uid + " serial:" + ping.serial + " rtt:" + sum);
                }
                else {
                    YYLogger.debug(TAG, "P2pPing3 from " + type + " cursid:" + ping.cursid + " uid:" + ping.uid + " serial:" + ping.serial + " rtt:" + sum);
                }
            }
        }
    }
}
