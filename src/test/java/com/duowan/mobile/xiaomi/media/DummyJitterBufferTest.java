/*
 * Feeds a DummyJitterBuffer voice frames out of order and checks several things. getFrame must
 * return them in sequence order, and each empty slot behind a newer frame must be reported once to
 * the MissingPacketListener. A slot that never fills must come out as a missing-frame marker, and
 * a drained buffer must go back to prefetching. A frame older than the current origin must be
 * dropped.
 */
package com.duowan.mobile.xiaomi.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.duowan.mobile.xiaomi.utils.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DummyJitterBufferTest {

    /**
     * Builds a one-byte voice frame whose byte and sequence number are both seq. The frame is
     * parsed back through ChatQualityVoiceRes, so it carries the fields a received packet would.
     */
    private static VoiceFrame frame(int seq) {
        MediaProto.ChatQualityVoiceRes res = new MediaProto.ChatQualityVoiceRes();
        assertTrue(res.parse(MediaProto.toChatQualityVoice(0xffff, 2, new byte[] { (byte) seq }, 0, 1, 7, 1, seq, seq)));
        return new VoiceFrame(res);
    }

    @Test
    public void framesComeOutInSequenceOrderWithGapsReported() {
        SdkConfig.init();
        SdkConfig.getInstance().setJbMaxPrefetchCount(6);
        DummyJitterBuffer jb = new DummyJitterBuffer(10, 5, 0, 0);
        final List<Integer> missing = new ArrayList<Integer>();
        jb.setMissingPacketHandler(new MissingPacketListener() {
            public void missingPacket(int seq) {
                missing.add(seq);
            }
        });

        // arrive out of order, with seq 46 never arriving
        jb.putFrame(frame(40));
        jb.putFrame(frame(44));
        jb.putFrame(frame(42));
        // With only 40, 44 and 42 stored, the buffer is still prefetching and hands out no frame.
        assertEquals(IJitterBuffer.PJMEDIA_JB_ZERO_PREFETCH_FRAME, jb.getFrame(-1).type);
        // Seq 48 leaves slot 46 empty behind a newer frame, which triggers its report.
        jb.putFrame(frame(48));
        // every slot still empty behind a newer frame is asked for once: 42 while it was late, 46
        assertEquals(2, missing.size());
        assertEquals(42, (int) missing.get(0));
        assertEquals(46, (int) missing.get(1));

        int[] expected = { 40, 42, 44 };
        for (int seq : expected) {
            IJitterBuffer.Data data = jb.getFrame(-1);
            assertEquals(IJitterBuffer.PJMEDIA_JB_NORMAL_FRAME, data.type);
            assertEquals(seq, data.value.seq);
        }
        // Slot 46 never filled, so the buffer returns a missing-frame marker in its place before
        // handing out 48.
        assertEquals(IJitterBuffer.PJMEDIA_JB_MISSING_FRAME, jb.getFrame(-1).type);
        IJitterBuffer.Data last = jb.getFrame(-1);
        assertEquals(48, last.value.seq);
        // drained: back to prefetching
        assertEquals(IJitterBuffer.PJMEDIA_JB_ZERO_EMPTY_FRAME, jb.getFrame(-1).type);
        assertEquals(IJitterBuffer.PJMEDIA_JB_ZERO_PREFETCH_FRAME, jb.getFrame(-1).type);

        // a late frame from before the origin is ignored
        jb.putFrame(frame(42));
        // After draining, 42 lies before the buffer's origin, so it is not stored and size stays
        // 0.
        assertEquals(0, jb.size());
    }
}
