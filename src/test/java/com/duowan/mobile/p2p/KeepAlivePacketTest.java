/*
 * Checks that KeepAlivePacket encodes a sid and a negative timestamp into a buffer and decodes
 * them back unchanged. It also checks that encode refuses a buffer one byte shorter than the
 * packet by returning null.
 */
package com.duowan.mobile.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class KeepAlivePacketTest {

    @Test
    public void encodesAndDecodesToTheSameFields() {
        KeepAlivePacket sent = new KeepAlivePacket();
        sent.sid = 0x12345678;
        sent.timestamp = -5;
        ByteBuffer wire = sent.encode(ByteBuffer.allocate(64));
        // encode hands back the buffer ready to read, holding exactly SIZE bytes.
        assertEquals(KeepAlivePacket.SIZE, wire.remaining());
        // The encoded packet begins with its own total length, SIZE, as a little-endian int at
        // offset 0.
        assertEquals(KeepAlivePacket.SIZE, wire.order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(0));

        KeepAlivePacket received = KeepAlivePacket.decode(wire);
        assertEquals(sent.sid, received.sid);
        assertEquals(sent.timestamp, received.timestamp);

        // a buffer shorter than the packet is refused
        assertNull(sent.encode(ByteBuffer.allocate(KeepAlivePacket.SIZE - 1)));
    }
}
