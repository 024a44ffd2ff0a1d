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

    private static byte[] voicePacket(int seq, int payloadLength) {
        byte[] payload = new byte[payloadLength];
        for (int i = 0; i < payloadLength; i++) {
            payload[i] = (byte) (seq * 7 + i);
        }
        return MediaProto.toChatQualityVoice(0xffff, 2, payload, 0, payloadLength, UID, 99, seq, 1000 + seq);
    }

    @Test
    public void lostVoicePacketIsRecoveredFromParity() {
        // four voice packets of a 2x2 matrix (seq 8..14 step 2); the sender covers each packet
        // without its trailing sid, and the FEC packets go over the wire as VoiceFecData
        byte[][] packets = { voicePacket(8, 30), voicePacket(10, 41), voicePacket(12, 25), voicePacket(14, 37) };
        FecEncoderPool pool = new FecEncoderPool();
        pool.init(2, 2);
        List<VoiceFecData> wire = new ArrayList<VoiceFecData>();
        for (int i = 0; i < packets.length; i++) {
            byte[] covered = Arrays.copyOf(packets[i], packets[i].length - 4);
            for (VoiceFecData fec : pool.addPacket(covered, UID, 8 + 2 * i)) {
                VoiceFecData received = new VoiceFecData();
                assertTrue(received.parse(MediaProto.toVoiceFecDataPacket(fec.rowCount, fec.colCount,
                        fec.fromUid, fec.seq, fec.type, fec.resetFlag, fec.payload)));
                wire.add(received);
            }
        }
        assertEquals(4, wire.size());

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
        for (VoiceFecData fec : wire) {
            receiver.receiveFec(fec, null);
        }
        // the packet with seq 14 is lost; the other three arrive
        receiver.receiveData(packets[0], 8, UID, null);
        receiver.receiveData(packets[1], 10, UID, null);
        assertEquals(0, delivered.size());
        receiver.receiveData(packets[2], 12, UID, null);

        assertEquals(1, delivered.size());
        ChatQualityVoiceRes recovered = delivered.get(0);
        ChatQualityVoiceRes lost = new ChatQualityVoiceRes();
        assertTrue(lost.parse(packets[3]));
        assertEquals(14, recovered.seq);
        assertEquals(UID, recovered.from);
        assertEquals(lost.timestamp, recovered.timestamp);
        assertEquals(lost.type, recovered.type);
        assertArrayEquals(lost.payload, recovered.payload);
        assertEquals(packets[3].length, recovered.rawPacket.length);
    }
}
