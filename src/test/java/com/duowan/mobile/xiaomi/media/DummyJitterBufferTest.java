/*
 * Checks two receive paths in isolation. DummyJitterBuffer must reorder voice frames that arrive
 * out of sequence, report gaps to its missing-packet listener and return to prefetching once
 * drained. SortCache must hand a one-packet video frame straight to its JitterController without
 * keeping it, using a pool stub whose borrow allocates a fresh buffer each time.
 */
package com.duowan.mobile.xiaomi.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.duowan.mobile.codec.VideoFrame;
import com.duowan.mobile.jitter.JitterController;
import com.duowan.mobile.jitter.SortCache;
import com.duowan.mobile.net.TransportPacket;
import com.duowan.mobile.pool.BufferPool;
import com.duowan.mobile.xiaomi.utils.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DummyJitterBufferTest {

    /**
     * Builds a voice frame whose sequence number and single payload byte are both seq, failing the
     * test if MediaProto cannot parse what toChatQualityVoice produced.
     */
    private static VoiceFrame frame(int seq) {
        MediaProto.ChatQualityVoiceRes res = new MediaProto.ChatQualityVoiceRes();
        assertTrue(res.parse(MediaProto.toChatQualityVoice(0xffff, 2, new byte[] { (byte) seq }, 0, 1, 7, 1, seq, seq)));
        return new VoiceFrame(res);
    }

    @Test
    public void framesComeOutInSequenceOrderWithGapsReported() {
        SdkConfig.init();
        // SdkConfig.init runs before getInstance is used, and the prefetch count is set before the
        // buffer is built.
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
        // With only three frames in, the buffer is still prefetching and releases nothing.
        assertEquals(IJitterBuffer.PJMEDIA_JB_ZERO_PREFETCH_FRAME, jb.getFrame(-1).type);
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
        // The slot of 46 comes out in its turn as a missing frame rather than being skipped.
        assertEquals(IJitterBuffer.PJMEDIA_JB_MISSING_FRAME, jb.getFrame(-1).type);
        IJitterBuffer.Data last = jb.getFrame(-1);
        assertEquals(48, last.value.seq);
        // drained: back to prefetching
        assertEquals(IJitterBuffer.PJMEDIA_JB_ZERO_EMPTY_FRAME, jb.getFrame(-1).type);
        // Once empty, further calls report prefetching until enough frames arrive again.
        assertEquals(IJitterBuffer.PJMEDIA_JB_ZERO_PREFETCH_FRAME, jb.getFrame(-1).type);

        // a late frame from before the origin is ignored
        jb.putFrame(frame(42));
        // size() counts buffered frames, so 0 shows the late frame was not stored.
        assertEquals(0, jb.size());
    }

    @Test
    public void videoFrameOfOnePacketAndItsResendAreEachAssembledWithoutStayingBuffered() {
        final List<VideoFrame> played = new ArrayList<VideoFrame>();
        BufferPool pool = new BufferPool() {
            public ByteBuffer borrow() { return ByteBuffer.allocate(256); }
            public boolean giveBack(ByteBuffer pbuf) { return true; }
            public ByteBuffer transform(ByteBuffer pbuf) { return pbuf; }
            public void reset() {}
        };
        // push records each frame handed out, so the test can count deliveries.
        SortCache cache = new SortCache(new JitterController() {
            @Override
            public synchronized boolean push(VideoFrame frame) {
                return played.add(frame);
            }
        }, pool, pool);

        // a video frame of one packet (index 0, marked last) with timestamp 1000, then its resend
        for (int i = 0; i < 2; i++) {
            TransportPacket packet = new TransportPacket();
            packet.sessionId = 7;
            packet.setExtByteE((byte) 0);
            packet.setFinFlag();
            // The payload is a little-endian int 1000 followed by two data bytes, six bytes in
            // all.
            packet.payloadBuffer = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).put((byte) 1).put((byte) 2);
            // flip moves position back to 0 and the limit to 6, so addPacket reads the payload
            // from its start.
            packet.payloadBuffer.flip();
            cache.addPacket(packet);
            // A frame complete in one packet must leave nothing buffered, for the resend as much
            // as for the original.
            assertEquals(0, cache.getBufferedCount());
        }
        // The resend is assembled and pushed again rather than dropped as a duplicate.
        assertEquals(2, played.size());
        // The leading int of the payload ends up as the frame's size field.
        assertEquals(1000, played.get(1).size);
        // The 6 payload bytes minus the 4-byte leading int leave 2 bytes of frame data.
        assertEquals(2, played.get(1).data.remaining());
    }
}
