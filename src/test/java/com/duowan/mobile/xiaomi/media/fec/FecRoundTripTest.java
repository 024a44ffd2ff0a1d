/*
 * Encodes eight voice packets through a FecEncoderPool set to 2x2 matrices, and round-trips every
 * FEC packet it emits through the VoiceFecData wire format. The second matrix is then fed to the
 * FecReceiver with one packet dropped. The receiver must rebuild the lost packet from parity and
 * deliver it, and only it, to the VoiceListener. The rebuilt packet must match the original in
 * seq, sender, timestamp, type, payload and raw length.
 */
package com.duowan.mobile.xiaomi.media.fec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.duowan.mobile.xiaomi.media.IPInfo;
import com.duowan.mobile.xiaomi.media.MediaProto;
import com.duowan.mobile.xiaomi.media.MediaProto.ChatQualityVoiceExRes;
import com.duowan.mobile.xiaomi.media.MediaProto.ChatQualityVoiceRes;
import com.duowan.mobile.xiaomi.media.MediaProto.VoiceFecData;
import com.duowan.mobile.xiaomi.media.VoiceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FecRoundTripTest {
    private static final int UID = 4242;

    /**
     * Each packet gets its own length and payload bytes derived from seq, so a wrong recovery
     * shows. For seq 14 the length is 20+7*7 = 69 and the bytes run 98, 99, and so on.
     */
    private static byte[] voicePacket(int seq, int payloadLength) {
        byte[] payload = new byte[payloadLength];
        for (int i = 0; i < payloadLength; i++) {
            payload[i] = (byte) (seq * 7 + i);
        }
        return MediaProto.toChatQualityVoice(0xffff, 2, payload, 0, payloadLength, UID, 99, seq, 1000 + seq);
    }

    @Test
    public void lostVoicePacketIsRecoveredFromParity() {
        // two 2x2 matrices of voice packets, seq 0..14 stepping by 2; the sender covers each
        // packet without its trailing sid and sends a FEC packet as soon as a row or column is
        // complete, over the wire as VoiceFecData
        FecEncoderPool pool = new FecEncoderPool();
        pool.init(2, 2);
        byte[][] packets = new byte[8][];
        List<List<VoiceFecData>> fecAfter = new ArrayList<List<VoiceFecData>>();
        for (int i = 0; i < packets.length; i++) {
            packets[i] = voicePacket(2 * i, 20 + 7 * i);
            List<VoiceFecData> wire = new ArrayList<VoiceFecData>();
            // The encoder gets the packet minus its last four bytes, while the full packet is what
            // receiveData is given later.
            for (VoiceFecData fec : pool.addPacket(Arrays.copyOf(packets[i], packets[i].length - 4), UID, 2 * i)) {
                VoiceFecData received = new VoiceFecData();
                // Serializing and reparsing each FEC packet means the receiver sees only what
                // survives the wire format.
                assertTrue(received.parse(MediaProto.toVoiceFecDataPacket(fec.rowCount, fec.colCount,
                        fec.fromUid, fec.seq, fec.type, fec.resetFlag, fec.payload)));
                wire.add(received);
            }
            // fecAfter.get(i) holds the FEC packets emitted right after packet i, which may be
            // none.
            fecAfter.add(wire);
        }

        final List<ChatQualityVoiceRes> delivered = new ArrayList<ChatQualityVoiceRes>();
        FecReceiver receiver = FecReceiver.getInstance();
        receiver.setListener(new VoiceListener() {
            public void onVoiceData(ChatQualityVoiceRes voiceRes, IPInfo ipInfo) {
                delivered.add(voiceRes);
            }

            public void onVoiceExData(ChatQualityVoiceExRes voiceRes, IPInfo ipInfo) {
            }

            public void onVoiceFecData(VoiceFecData fecData, IPInfo ipInfo) {
            }
        });
        // the stream is under way: a FEC packet of the first matrix has set up this sender
        receiver.receiveFec(fecAfter.get(1).get(0), null);
        // the second matrix arrives in sending order, without the packet with seq 14
        for (int i = 4; i < 8; i++) {
            // Packet 7, with seq 14, is skipped and must be rebuilt from the other three packets
            // of its matrix and their parity.
            if (i != 7) {
                receiver.receiveData(packets[i], 2 * i, UID, null);
            }
            for (VoiceFecData fec : fecAfter.get(i)) {
                receiver.receiveFec(fec, null);
            }
        }

        // Packets passed to receiveData are not delivered to the listener, so the only entry is
        // the recovered one.
        assertEquals(1, delivered.size());
        ChatQualityVoiceRes recovered = delivered.get(0);
        ChatQualityVoiceRes lost = new ChatQualityVoiceRes();
        assertTrue(lost.parse(packets[7]));
        assertEquals(14, recovered.seq);
        assertEquals(UID, recovered.from);
        assertEquals(lost.timestamp, recovered.timestamp);
        assertEquals(lost.type, recovered.type);
        assertArrayEquals(lost.payload, recovered.payload);
        // The rebuilt raw packet has the full length, including the four trailing bytes the
        // encoder never saw.
        assertEquals(packets[7].length, recovered.rawPacket.length);
    }
}
